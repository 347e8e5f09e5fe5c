/*
 * Pairs an operating system name with a processor architecture string.
 */
package com.garmenix.project.update

data class DesktopPlatformTarget(
    val os: String,
    val arch: String,
)
