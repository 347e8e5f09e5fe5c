package com.garmenix.project.data.receipt

import com.garmenix.project.domain.utils.UserFacingException

/**
 * Thrown when Bluetooth printers can't be listed because permission to find nearby devices
 * has not been granted.
 */
class NearbyDevicesPermissionMissing :
    UserFacingException("Allow Ora to find nearby devices to list your Bluetooth printers")
