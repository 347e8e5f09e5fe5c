/*
 * Two-way sync for one table. pushPending reads unsynced local orders, keeps only those the retry
 * gate marks as due, pushes each one and records the outcome both locally and in the gate. pull
 * fetches remote orders for a business and an instant, then saves them locally. Both the gate and
 * the logs are keyed by the constants below.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.repositories.supabase.RegularOrderRepository
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

private const val TAG = "RegularOrderSyncCoordinator"

/**
 * Table key passed to every retry-gate call, so this table's retry state stays apart from other
 * tables.
 */
private const val TABLE = "regular_orders"

/**
 * Syncs `regular_orders` between the local SQLDelight store and Supabase:
 * unsynced local rows are pushed (gated by the retry gate), and pulled remote
 * rows are saved locally.
 */
class RegularOrderSyncCoordinator(
    private val local: RegularOrderLocalRepository,
    private val remote: RegularOrderRepository,
    private val retryGate: SyncRetryGate,
) {
    suspend fun pushPending(businessId: String) {
        // A failed local read counts as an empty list, so nothing is pushed and nothing is logged.
        val pending = (local.getUnsynced(businessId) as? DataResult.Success)?.data ?: emptyList()
        // The gate sees every pending order by id and returns only those due for a push now.
        val due = retryGate.due(TABLE, businessId, pending) { it.id }
        for (order in due) {
            when (val r = remote.push(order)) {
                is DataResult.Success -> {
                    local.markSynced(order)
                    retryGate.succeeded(TABLE, order.id)
                }
                is DataResult.Error -> {
                    Logger.logError("$TAG: push ${order.id} failed: ${r.message}")
                    // A failed push is stored on the local row and reported to the gate, and the
                    // loop goes on with the next order.
                    local.markSyncFailed(order.id, r.message)
                    retryGate.failed(TABLE, businessId, order.id, r.message)
                }
            }
        }
    }

    /**
     * Returns true only when both the fetch and the local save succeed; a failed save returns
     * false without logging.
     */
    suspend fun pull(businessId: String, since: Instant): Boolean =
        when (val r = remote.fetch(businessId, since)) {
            is DataResult.Success -> local.saveFromRemote(r.data) is DataResult.Success
            is DataResult.Error -> {
                Logger.logError("$TAG: pull failed: ${r.message}")
                false
            }
        }
}
