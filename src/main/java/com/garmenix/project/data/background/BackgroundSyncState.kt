/*
 * Snapshot of background sync status. The defaults describe a manager that has never attempted a
 * sync. Updates use `copy`, so fields not set keep their earlier values.
 */
package com.garmenix.project.data.background

import kotlin.time.Instant

data class BackgroundSyncState(
    val isRunning: Boolean = false,
    val outcome: BackgroundSyncOutcome = BackgroundSyncOutcome.IDLE,
    val lastAttemptAt: Instant? = null,
    val lastSuccessfulAt: Instant? = null,
    val lastReason: String? = null,
    val lastMessage: String? = null,
    val lastError: String? = null
)
