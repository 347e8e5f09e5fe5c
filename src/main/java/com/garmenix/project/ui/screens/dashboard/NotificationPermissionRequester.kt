/*
 * A suspend wrapper that ignores its coroutine scope and runs the supplied permission-request
 * callback on each invocation.
 */
package com.garmenix.project.ui.screens.dashboard

import kotlinx.coroutines.CoroutineScope

private class NotificationPermissionRequester(
    private val requestNotificationPermission: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        requestNotificationPermission()
    }
}
