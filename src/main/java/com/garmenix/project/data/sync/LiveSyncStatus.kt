/*
 * Immutable connection snapshot; defaults mean disconnected with no recorded change time.
 */
package com.garmenix.project.data.sync

import kotlin.time.Instant

data class LiveSyncStatus(
    val connected: Boolean = false,
    val lastChangeAt: Instant? = null,
)
