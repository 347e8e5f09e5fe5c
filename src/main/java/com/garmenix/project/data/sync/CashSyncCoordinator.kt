/*
 * Moves cash counts and cash movements between the local store and the remote repository in both
 * directions. pushPending reads each unsynced list, passes it through the retry gate, pushes the
 * returned rows one at a time, and records each outcome both locally and in the gate. pull fetches
 * both remote lists first, upserts whichever succeeded, and reports success only when both did.
 * Both methods handle counts before movements.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.models.CashCountDomain
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.supabase.CashRepository
import com.garmenix.project.domain.utils.DataResult

/**
 * Push/pull for cash ledger (counts & movements).
 */
class CashSyncCoordinator(
    private val cashLocal: CashLocalRepository,
    private val cashRemote: CashRepository,
    private val retryGate: SyncRetryGate,
) {

    suspend fun pushPending(businessId: String) {
        // A failed local read is treated as an empty list, so the count push is skipped without an
        // error.
        val unsyncedCounts = (cashLocal.getUnsyncedCounts(businessId) as? DataResult.Success)?.data.orEmpty()
        // Only the rows returned by due are pushed, and the lambda gives the gate each row's id.
        for (c in retryGate.due("cash_counts", businessId, unsyncedCounts) { it.id }) {
            when (val r = cashRemote.pushCount(c)) {
                is DataResult.Success -> {
                    cashLocal.markCountSynced(c.id)
                    // The gate is told about success under the same table key that was passed to
                    // due.
                    retryGate.succeeded("cash_counts", c.id)
                }
                is DataResult.Error -> {
                    Logger.logError("CashSyncCoordinator: push count ${c.id} failed: ${r.message}")
                    // The failure message is stored on the local row and also passed to the gate
                    // along with the business id.
                    cashLocal.markCountSyncFailed(c.id, r.message)
                    retryGate.failed("cash_counts", businessId, c.id, r.message)
                }
            }
        }
        // Movements are pushed after the counts loop finishes, even if some count pushes failed.
        val unsyncedMoves = (cashLocal.getUnsyncedMovements(businessId) as? DataResult.Success)?.data.orEmpty()
        for (m in retryGate.due("cash_movements", businessId, unsyncedMoves) { it.id }) {
            when (val r = cashRemote.pushMovement(m)) {
                is DataResult.Success -> {
                    cashLocal.markMovementSynced(m.id)
                    retryGate.succeeded("cash_movements", m.id)
                }
                is DataResult.Error -> {
                    Logger.logError("CashSyncCoordinator: push movement ${m.id} failed: ${r.message}")
                    cashLocal.markMovementSyncFailed(m.id, r.message)
                    retryGate.failed("cash_movements", businessId, m.id, r.message)
                }
            }
        }
    }

    /**
     * Pulls remote cash counts/movements into the local DB.
     *
     * @return true when pull completed (Success). False if either remote fetch failed.
     */
    suspend fun pull(businessId: String): Boolean {
        val remoteCounts = cashRemote.fetchCounts(businessId)
        val remoteMoves = cashRemote.fetchMovements(businessId)
        // The two results are applied independently. If counts succeed and movements fail, the
        // counts are still upserted and the method returns false.
        if (remoteCounts is DataResult.Success) {
            cashLocal.upsertCountsFromRemote(remoteCounts.data)
        }
        if (remoteMoves is DataResult.Success) {
            cashLocal.upsertMovementsFromRemote(remoteMoves.data)
        }
        val ok = remoteCounts is DataResult.Success && remoteMoves is DataResult.Success
        if (!ok) {
            // Only a failed fetch yields a message, so a side that succeeded appears as null in
            // the log.
            val rc = (remoteCounts as? DataResult.Error)?.message
            val rm = (remoteMoves as? DataResult.Error)?.message
            Logger.logError("CashSyncCoordinator: pull failed counts=$rc movements=$rm")
        }
        return ok
    }
}
