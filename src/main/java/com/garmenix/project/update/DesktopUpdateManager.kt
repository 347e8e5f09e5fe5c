/*
 * Lets callers observe update state and drive checks, retries, prompt dismissal and install.
 */
package com.garmenix.project.update

import kotlinx.coroutines.flow.StateFlow

interface DesktopUpdateManager {
    val state: StateFlow<DesktopUpdateState>

    fun start()

    fun retryNow()

    fun retryNow(showFailurePrompt: Boolean)

    fun dismissPrompt()

    fun installDownloadedUpdate(exitApp: () -> Unit)
}
