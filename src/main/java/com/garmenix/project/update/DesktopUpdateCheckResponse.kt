/*
 * Carries the result of a desktop update check as a kotlinx.serialization data class.
 */
package com.garmenix.project.update

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the payload decode as false or null instead
 * of failing.
 */
@Serializable
data class DesktopUpdateCheckResponse(
    val updateAvailable: Boolean = false,
    val latestVersion: String? = null,
    val mandatory: Boolean = false,
    val minimumSupportedVersion: String? = null,
    val notes: String? = null,
    val downloadUrl: String? = null,
    val sha256: String? = null,
    val installerType: String? = null
)
