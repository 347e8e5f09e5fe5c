/*
 * Pushes unsynced product selling units for a business to the remote store and pulls remote
 * changes back into the local store. A push reads the local unsynced rows, lets the shared retry
 * gate choose which rows are due, and pushes each chosen row in turn. Each outcome is recorded in
 * two places: in the local store (synced or failed with a message) and in the retry gate, keyed by
 * the table name and row id. A pull fetches rows changed since a given instant and saves them
 * locally.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductSellingUnitRepository
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

private const val TAG = "SellingUnitSyncCoordinator"
private const val TABLE = "product_selling_units"

/**
 * Coordinates local/remote synchronization of [ProductSellingUnitDomain] rows.
 *
 * Retry backoff is delegated to the shared [SyncRetryGate].
 */
class SellingUnitSyncCoordinator(
    private val local: ProductSellingUnitLocalRepository,
    private val remote: ProductSellingUnitRepository,
    private val retryGate: SyncRetryGate,
) {
    /**
     * Push locally-unsynced rows to Supabase.
     */
    suspend fun pushPending(businessId: String) {
        // A local read error is treated like an empty list, so nothing is pushed and the error is
        // not logged.
        val pending = (local.getUnsynced(businessId) as? DataResult.Success)?.data ?: emptyList()
        // The gate gets the table, the business and an id selector for each row, and the loop
        // below reads whole rows from what it returns.
        val rowIds = retryGate.due(TABLE, businessId, pending) { it.id }

        for (row in rowIds) {
            when (val result = remote.push(row)) {
                is DataResult.Success -> {
                    // The local row is marked synced before the gate is told, so the gate is
                    // cleared only after the local state has changed.
                    local.markSynced(row)
                    retryGate.succeeded(TABLE, row.id)
                }
                is DataResult.Error -> {
                    // Persist the failure locally and report it to the retry gate.
                    Logger.logError("SellingUnitSyncCoordinator: push ${row.id} failed: ${result.message}")
                    // A failed row does not stop the loop, and the remaining due rows are still
                    // pushed.
                    local.markSyncFailed(row.id, result.message)
                    retryGate.failed(TABLE, businessId, row.id, result.message)
                }
            }
        }
    }

    /**
     * Pull remote rows updated since [since] into the local store.
     */
    suspend fun pull(businessId: String, since: Instant): Boolean {
        // Returns true only when both the fetch and the local save succeed; a failed save returns
        // false without logging.
        return when (val result = remote.fetch(businessId, since)) {
            is DataResult.Success -> local.saveFromRemote(result.data) is DataResult.Success
            is DataResult.Error -> {
                Logger.logError("SellingUnitSyncCoordinator: pull failed: ${result.message}")
                false
            }
        }
    }
}
