/*
 * Immutable sync position for one business and table; serverUpdatedAt may be null.
 */
package com.garmenix.project.database

data class SyncCursorEntity(
    val businessId: String,
    val tableName: String,
    val serverUpdatedAt: String?,
    val lastFullSyncAt: Long
)
