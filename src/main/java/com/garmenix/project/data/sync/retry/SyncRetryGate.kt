package com.garmenix.project.data.sync.retry

import com.garmenix.project.Logger
import com.garmenix.project.domain.repositories.sqldelight.SyncRetryLocalRepository
import com.garmenix.project.domain.time.OraClock
import kotlin.time.Clock
import kotlinx.coroutines.flow.Flow

/**
 * Decides which pending rows may be pushed now and records push outcomes.
 *
 * Rows that failed before are held back until their backoff window (see [SyncRetryPolicy]) has
 * passed; successful pushes clear the failure record.
 */
class SyncRetryGate(
    private val local: SyncRetryLocalRepository,
    private val clock: Clock = OraClock,
) {

    /** Filters [pending] down to the rows whose retry window is open. */
    suspend fun <T> due(
        table: String,
        businessId: String,
        pending: List<T>,
        rowId: (T) -> String,
    ): List<T> {
        // Drop failure records of rows that are no longer in the pending queue.
        local.forgetRowsNoLongerPending(table, businessId, pending.map(rowId))
        // Runs before the empty check, so an empty queue still clears every leftover failure
        // record for this table and business.
        if (pending.isEmpty()) return pending

        val now = nowMs()
        // Uses the same epoch-millisecond clock that failed() stamps retry times with.
        val delayed = local.deferredRowIds(table, businessId, now)
        if (delayed.isEmpty()) return pending
        Logger.log("$TAG: $table holding back ${delayed.size} rows until their retry time", TAG)
        // Keeps the order of pending.
        return pending.filterNot { rowId(it) in delayed }
    }

    suspend fun succeeded(table: String, rowId: String) = local.clear(table, rowId)

    /** Bumps the attempt count and schedules the next retry time. */
    suspend fun failed(table: String, businessId: String, rowId: String, error: String) {
        // The stored count plus this failure. The first failure gives 1, so the row waits 30s.
        val attempts = local.attempts(table, rowId) + 1
        val now = nowMs()
        // Third failure: 30s * 4 = 120s, so nextRetry is now + 120000.
        val nextRetry = now + SyncRetryPolicy.delayAfter(attempts).inWholeMilliseconds
        local.recordFailure(table, rowId, businessId, attempts, nextRetry, error, now)
    }

    fun observeStuckCount(businessId: String): Flow<Int> =
        local.observeStuckCount(businessId, SyncRetryPolicy.STUCK_AFTER_ATTEMPTS)

    /** Lifts every backoff of the business. */
    suspend fun retryNow(businessId: String) = local.releaseAll(businessId)

    /**
     * Epoch milliseconds, the unit that retry times are stored in.
     */
    private fun nowMs(): Long = clock.now().toEpochMilliseconds()
}
