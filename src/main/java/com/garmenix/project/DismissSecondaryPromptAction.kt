/*
 * Wraps the update manager's prompt dismissal as a no-argument function value for callers.
 */
package com.garmenix.project

import com.garmenix.project.update.DesktopUpdateManager

private class DismissSecondaryPromptAction(
    private val manager: DesktopUpdateManager,
) : () -> Unit {
    override fun invoke() {
        manager.dismissPrompt()
    }
}
