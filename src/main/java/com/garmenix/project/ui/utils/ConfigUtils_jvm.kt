/*
 * Desktop versions of the platform queries: the version comes from DesktopAppInfo, the platform
 * name is fixed, and the device label is built from os.name.
 */
package com.garmenix.project.ui.utils

import com.garmenix.project.update.DesktopAppInfo

fun getVersionPlatform() : String {
    return DesktopAppInfo.versionName
}

fun getPlatformName(): String {
    return "Desktop"
}

fun getDeviceModelName(): String {
    val osName = System.getProperty("os.name") ?: ""
    val deviceType = when {
        osName.startsWith("Mac", ignoreCase = true) -> "Mac"
        osName.startsWith("Windows", ignoreCase = true) -> "Windows PC"
        else -> "Computer"
    }
    // For example, "Windows 11" gives "Windows PC (Windows 11)", and a missing property gives
    // "Computer ()".
    return "$deviceType ($osName)"
}
