package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.repositories.supabase.OrderReturnRepository
import com.garmenix.project.domain.repositories.supabase.ReturnPolicyRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.utils.DataResult

/**
 * Sync bridge for the return subsystem:
 *
 *  - [pushPending] pushes the unsynced return policy, the unsynced returns
 *    (gated by [SyncRetryGate]), pending undos and the local store-credit
 *    ledger, and marks rows as synced on success.
 *  - [pull] replaces local state with server data, **except** for the return
 *    rows that are still pending undo and the ledger entries attached to
 *    them — those stay local so [pushPending] can still apply them.
 */
class ReturnSyncCoordinator(
    private val policyLocal: ReturnPolicyLocalRepository,
    private val policyRemote: ReturnPolicyRepository,
    private val returnLocal: OrderReturnLocalRepository,
    private val returnRemote: OrderReturnRepository,
    private val storeCreditRemote: StoreCreditRepository,
    private val ledgerLocal: CreditLedgerLocalRepository,
    private val ledgerPusher: CreditLedgerSyncPusher,
    private val undoPusher: ReturnUndoSyncPusher,
    /**
     * Per-row retry gate for return pushes: only rows that are due are
     * re-attempted, and each success or failure is recorded in the gate.
     */
    private val retryGate: com.garmenix.project.data.sync.retry.SyncRetryGate,
) {

    /**
     * Order of pushes: the policy, then the due returns, then undos, then the ledger. A failed or
     * non-success policy read skips only the policy push.
     */
    suspend fun pushPending(businessId: String) {
        (policyLocal.getUnsyncedPolicy(businessId) as? DataResult.Success)
            ?.data
            ?.let { policy ->
                when (val push = policyRemote.pushPolicy(policy)) {
                    is DataResult.Success -> policyLocal.markPolicySynced(policy)
                    is DataResult.Error -> {
                        Logger.logError(
                            "ReturnSyncCoordinator: push policy for $businessId failed: ${push.message}",
                        )
                        // Record the rejected write on the local policy row.
                        policyLocal.markPolicySyncFailed(businessId, push.message)
                    }
                }
            }

        // If the unsynced-returns read fails, this becomes an empty list and no return is pushed.
        val pending = (returnLocal.getUnsyncedReturns(businessId) as? DataResult.Success)
            ?.data
            .orEmpty()
            // Only re-attempt rows whose retry backoff is due.
            .let { rows -> retryGate.due("order_returns", businessId, rows) { it.id } }
        // One row failing does not stop the loop; each row gets its own result and its own gate
        // record.
        for (row in pending) {
            when (val push = returnRemote.pushReturn(row)) {
                is DataResult.Success -> {
                    returnLocal.markReturnSynced(row.id)
                    retryGate.succeeded("order_returns", row.id)
                }
                is DataResult.Error -> {
                    Logger.logError(
                        "ReturnSyncCoordinator: push return ${row.id} failed: ${push.message}",
                    )
                    returnLocal.markReturnSyncFailed(row.id, push.message)
                    retryGate.failed("order_returns", businessId, row.id, push.message)
                }
            }
        }
        // Undo tombstones go after the returns, then the local ledger.
        undoPusher.pushPending(businessId)
        ledgerPusher.pushPending(businessId)
    }

    suspend fun pull(businessId: String): Boolean {
        val policyResult = policyRemote.fetchPolicy(businessId)
        // Both fetches finish before anything is saved, so one failing does not stop the other's
        // data from being applied.
        val returnsResult = returnRemote.fetchReturns(businessId)
        // Returns with a pending local undo keep their local state; only the
        // other rows are refreshed from the server.
        val pendingUndoIds = (returnLocal.getPendingUndoIds(businessId) as? DataResult.Success)
            ?.data
            .orEmpty()
            .toSet()
        (policyResult as? DataResult.Success)?.data?.let { policyLocal.savePolicyFromRemote(it) }
        (returnsResult as? DataResult.Success)?.data?.let { fresh ->
            val refreshed = fresh.filterNot { it.id in pendingUndoIds }
            // If the server returns no rows, or every row has a pending undo, the local returns
            // are left untouched.
            if (refreshed.isNotEmpty()) returnLocal.saveReturnsFromRemote(refreshed)
        }
        // Pull the server ledger, skipping entries attached to a pending undo.
        when (val ledger = storeCreditRemote.fetchLedger(businessId)) {
            is DataResult.Success ->
                ledgerLocal.saveSyncedEntries(ledger.data.filterNot { it.returnId in pendingUndoIds })
            is DataResult.Error ->
                Logger.logError(
                    "ReturnSyncCoordinator: pull store credit for $businessId failed: ${ledger.message}",
                )
        }
        // The result reflects only the policy and returns fetches. A ledger fetch failure is
        // logged but still allows true.
        val ok = policyResult is DataResult.Success && returnsResult is DataResult.Success
        if (!ok) {
            // For a side that succeeded, p or r is null and is logged as "null".
            val p = (policyResult as? DataResult.Error)?.message
            val r = (returnsResult as? DataResult.Error)?.message
            Logger.logError("ReturnSyncCoordinator: pull failed policy=$p returns=$r")
        }
        return ok
    }
}
