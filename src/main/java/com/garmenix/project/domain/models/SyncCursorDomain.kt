/*
 * Tracks, per business and table, the last server update time and the last full sync time.
 */
package com.garmenix.project.domain.models

import kotlin.time.Instant

data class SyncCursorDomain(
    val businessId: String,
    val tableName: String,
    val serverUpdatedAt: Instant?,
    val lastFullSyncAtMs: Long,
)
