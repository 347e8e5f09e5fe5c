/*
 * Exposes DesktopUpdateManager.retryNow as a () -> Unit value, holding the manager it calls.
 */
package com.garmenix.project

import com.garmenix.project.update.DesktopUpdateManager

private class RetryTrialNudgeUpdateAction(
    private val manager: DesktopUpdateManager,
) : () -> Unit {
    override fun invoke() {
        manager.retryNow()
    }
}
