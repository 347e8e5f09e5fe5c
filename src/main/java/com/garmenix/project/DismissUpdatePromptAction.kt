/*
 * Packages DesktopUpdateManager.dismissPrompt as a plain callback object, holding the manager it
 * calls.
 */
package com.garmenix.project

import com.garmenix.project.update.DesktopUpdateManager

private class DismissUpdatePromptAction(
    private val manager: DesktopUpdateManager,
) : () -> Unit {
    override fun invoke() {
        manager.dismissPrompt()
    }
}
