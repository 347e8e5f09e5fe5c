/*
 * Sends unsynced credit ledger entries to the remote store credit repository one at a time, after
 * the retry gate has filtered them. Each result is recorded twice under the "credit_ledger" key:
 * once in the local ledger, as synced or failed with its message, and once on the retry gate,
 * which uses it to choose the entries due next round.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.utils.DataResult

/**
 * Pushes unsynced credit ledger entries ([CreditLedgerLocalRepository]) to the remote
 * [StoreCreditRepository], recording each outcome locally and on the [SyncRetryGate].
 */
class CreditLedgerSyncPusher(
    private val ledgerLocal: CreditLedgerLocalRepository,
    private val storeCreditRemote: StoreCreditRepository,
    private val retryGate: SyncRetryGate
) {
    suspend fun pushPending(businessId: String) {
        val ledgerResult = ledgerLocal.getUnsyncedEntriesWithoutReturn(businessId)
        // A failed local read is treated as an empty list, so nothing is pushed and nothing is
        // logged.
        val entries = (ledgerResult as? DataResult.Success)?.data ?: emptyList()
        // Only entries the retry gate considers due are pushed this round.
        val dueEntries = retryGate.due("credit_ledger", businessId, entries) { it.id }
        // One entry's failure does not stop the loop, so the remaining due entries are still
        // pushed.
        for (entry in dueEntries) {
            when (val r = storeCreditRemote.pushEntry(entry)) {
                is DataResult.Success -> {
                    ledgerLocal.markEntrySynced(entry.id)
                    retryGate.succeeded("credit_ledger", entry.id)
                }

                is DataResult.Error -> {
                    Logger.logError("CreditLedgerSyncPusher: push credit entry ${entry.id} failed: ${r.message}")
                    ledgerLocal.markEntrySyncFailed(entry.id, r.message)
                    retryGate.failed("credit_ledger", businessId, entry.id, r.message)
                }
            }
        }
    }
}
