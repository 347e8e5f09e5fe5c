package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/** Local reads/writes for the customer credit ledger. */
interface CreditLedgerLocalRepository {
    /** Persists a ledger row as already-synced. */
    suspend fun saveSyncedEntry(entry: CreditLedgerEntryDomain): DataResult<Unit>

    /** Persists a batch of rows as already-synced. */
    suspend fun saveSyncedEntries(entries: List<CreditLedgerEntryDomain>): DataResult<Unit>

    /** Ledger rows for a business. */
    fun observeLedger(businessId: String): Flow<List<CreditLedgerEntryDomain>>

    /** The credit an exchange order kept; null when it kept none. */
    suspend fun keptCreditForExchangeOrder(orderId: String): KeptStoreCredit?

    /** Ledger rows inserted locally but not yet synced. */
    suspend fun getUnsyncedEntriesWithoutReturn(businessId: String): DataResult<List<CreditLedgerEntryDomain>>

    /**
     * Push side of the ledger sync. Each row from getUnsyncedEntriesWithoutReturn ends with one of
     * these two calls, keyed by its id.
     */
    suspend fun markEntrySynced(id: String): DataResult<Unit>
    /**
     * A failed push carries the error text for that entry id.
     */
    suspend fun markEntrySyncFailed(id: String, error: String): DataResult<Unit>
}
