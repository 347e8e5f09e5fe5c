/*
 * Holds the sign-out variants that need confirmation. Each variant carries the data its
 * confirmation needs.
 */
package com.garmenix.project.ui.screens.profile.devices

import com.garmenix.project.domain.models.supabase.DeviceSessionDomain

/** A sign-out that waits for the user's confirmation. */
sealed interface DevicesConfirm {
    data class SignOutDevice(val device: DeviceSessionDomain) : DevicesConfirm
    /**
     * This holds only a count of the other sessions, not the sessions themselves.
     */
    data class SignOutOthers(val count: Int) : DevicesConfirm
    data class SignOutMember(
        val userId: String,
        val memberName: String,
        val deviceCount: Int
    ) : DevicesConfirm
}
