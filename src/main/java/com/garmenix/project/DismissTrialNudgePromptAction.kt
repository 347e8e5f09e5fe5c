/*
 * Exposes the update manager's dismissPrompt call as a () -> Unit value that callers invoke.
 */
package com.garmenix.project

import com.garmenix.project.update.DesktopUpdateManager

private class DismissTrialNudgePromptAction(
    private val manager: DesktopUpdateManager,
) : () -> Unit {
    override fun invoke() {
        manager.dismissPrompt()
    }
}
