/*
 * Starts the given update manager by forwarding to its start method.
 */
package com.garmenix.project

import com.garmenix.project.update.DesktopUpdateManager

private fun startDesktopUpdateCheck(
    desktopUpdateManager: DesktopUpdateManager,
) {
    desktopUpdateManager.start()
}
