/*
 * Serializable payload sending the current version, channel and platform to an update check.
 */
package com.garmenix.project.update

import kotlinx.serialization.Serializable

@Serializable
internal data class DesktopUpdateCheckRequest(
    val currentVersion: String,
    val channel: String,
    val os: String,
    val arch: String,
)
