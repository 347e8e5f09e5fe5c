/*
 * Immutable retry state for one row, holding an attempt count, the next attempt time and an
 * optional error.
 */
package com.garmenix.project.database

data class SyncRetryEntity(
    val tableName: String,
    val rowId: String,
    val businessId: String,
    val attempts: Long,
    val nextAttemptAt: Long,
    val lastError: String?,
    val updatedAt: Long
)
