/*
 * Reads update settings from JVM system properties once, on first access, trying a dotted key,
 * then an upper-case key, then a default.
 */
package com.garmenix.project.update

object DesktopAppInfo {
    val versionName: String = System.getProperty("ora.version.name")
        ?: System.getProperty("ora.VERSION_NAME")
        ?: "0.0.0"

    val updateFunctionName: String = System.getProperty("ora.desktop.update.function")
        ?: System.getProperty("ora.DESKTOP_UPDATE_FUNCTION")
        ?: "check_desktop_update"

    val updateChannel: String = System.getProperty("ora.desktop.update.channel")
        ?: System.getProperty("ora.DESKTOP_UPDATE_CHANNEL")
        ?: "stable"

    /**
     * Any value but "true", case ignored, yields false; "TRUE" enables updates, "yes" disables
     * them.
     */
    val updatesEnabled: Boolean = (System.getProperty("ora.desktop.update.enabled")
        ?: System.getProperty("ora.DESKTOP_UPDATE_ENABLED")
        ?: "true").equals("true", ignoreCase = true)
}
