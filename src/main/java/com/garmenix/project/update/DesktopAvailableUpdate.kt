/*
 * Holds the details of an update offered to the desktop app, including its download location and
 * checksum.
 */
package com.garmenix.project.update

data class DesktopAvailableUpdate(
    val latestVersion: String,
    val mandatory: Boolean,
    val minimumSupportedVersion: String?,
    val notes: String?,
    val downloadUrl: String,
    val sha256: String,
    val installerType: String?,
)
