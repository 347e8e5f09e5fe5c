package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.supabase.OrderReturnRepository
import com.garmenix.project.domain.utils.DataResult

private const val TAG = "ReturnUndoSyncPusher"

private const val TABLE = "order_return_undo"

private const val CREDIT_USED = "EXCHANGE_CREDIT_USED"

/**
 * Replays "undo exchange return" requests that are still pending locally. Once an attempt succeeds
 * (or the server refuses because the exchange credit was already used), the pending undo flag is
 * cleared so the local DB stops feeding it back into the queue.
 */
class ReturnUndoSyncPusher(
    private val returnLocal: OrderReturnLocalRepository,
    private val returnRemote: OrderReturnRepository,
    private val retryGate: SyncRetryGate,
) {
    suspend fun pushPending(businessId: String) {
        // A failed local read is treated like an empty list, so nothing is pushed this round and
        // the next call reads again.
        val pendingIds = (returnLocal.getPendingUndoIds(businessId) as? DataResult.Success)?.data.orEmpty()
        // The return id itself is the gate key, the same key later passed to succeeded and failed.
        for (returnId in retryGate.due(TABLE, businessId, pendingIds) { it }) {
            when (val r = returnRemote.undoExchangeReturn(returnId)) {
                is DataResult.Success -> {
                    returnLocal.clearPendingUndo(returnId)
                    retryGate.succeeded(TABLE, returnId)
                }
                is DataResult.Error -> {
                    // The backend rejects the undo when the exchange credit has already been used.
                    // In that case the local intent (undo) is moot — clear the flag so we stop
                    // retrying. Otherwise record the failure with the retry gate.
                    Logger.logError("$TAG: undo exchange return $returnId failed: ${r.message}")
                    // This is a substring match anywhere in the message, so any error text
                    // containing the code counts.
                    if (r.message.contains(CREDIT_USED)) {
                        returnLocal.clearPendingUndo(returnId)
                        retryGate.succeeded(TABLE, returnId)
                    } else {
                        // The pending flag stays set, so this id is read again on the next call.
                        retryGate.failed(TABLE, businessId, returnId, r.message)
                    }
                }
            }
        }
    }
}
