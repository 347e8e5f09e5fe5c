package com.garmenix.project.domain.repositories.sqldelight

import kotlinx.coroutines.flow.Flow

/** Bookkeeping for rows whose sync push has failed. */
interface SyncRetryLocalRepository {
    /** Row ids whose next attempt is still deferred at [nowEpochMs]. */
    suspend fun deferredRowIds(
        tableName: String,
        businessId: String,
        nowEpochMs: Long,
    ): Set<String>

    /** Drop bookkeeping for rows that are no longer in [pendingRowIds]. */
    suspend fun forgetRowsNoLongerPending(
        tableName: String,
        businessId: String,
        pendingRowIds: Collection<String>,
    )

    /** Current failure count for one row. */
    suspend fun attempts(tableName: String, rowId: String): Int

    /**
     * Record a failed attempt: store the count, the next retry time and
     * the last error.
     */
    suspend fun recordFailure(
        tableName: String,
        rowId: String,
        businessId: String,
        attempts: Int,
        nextAttemptAtEpochMs: Long,
        error: String,
        nowEpochMs: Long,
    )

    /** Forget a row's bookkeeping. */
    suspend fun clear(tableName: String, rowId: String)

    /** Live count of rows at or above [stuckAfterAttempts]. */
    fun observeStuckCount(businessId: String, stuckAfterAttempts: Int): Flow<Int>

    /** Drop all bookkeeping for a business. */
    suspend fun releaseAll(businessId: String)
}
