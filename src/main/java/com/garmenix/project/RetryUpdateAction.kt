/*
 * Packages the update manager's retryNow call as a plain callback object.
 */
package com.garmenix.project

import com.garmenix.project.update.DesktopUpdateManager

private class RetryUpdateAction(
    private val manager: DesktopUpdateManager,
) : () -> Unit {
    override fun invoke() {
        manager.retryNow()
    }
}
