package com.garmenix.project.data.background

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow

interface BackgroundSyncManager {
    val syncState: StateFlow<BackgroundSyncState>

    fun start()

    fun stop()

    fun clearCurrentBusinessContext()

    /**
     * Returns the launched Job so callers can await or cancel that sync; null when none was launched.
     */
    fun requestSyncNow(reason: String): Job?

    fun requestUserSyncNow(): Job?

    fun requestPushNow(reason: String): Job?
}
