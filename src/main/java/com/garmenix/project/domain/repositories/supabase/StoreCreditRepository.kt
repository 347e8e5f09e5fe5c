package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.StoreCreditLookupResult
import com.garmenix.project.domain.models.StoreCreditSpendResult
import com.garmenix.project.domain.utils.DataResult

/**
 * The Supabase gateway for store credit.
 */
interface StoreCreditRepository {
    /** The remote balance lookup for a credit holder. */
    suspend fun lookup(businessId: String, holder: String): StoreCreditLookupResult

    /**
     * Records a `spend` entry remotely.
     */
    suspend fun spend(entry: CreditLedgerEntryDomain): StoreCreditSpendResult

    /** The business's ledger entries. */
    suspend fun fetchLedger(businessId: String): DataResult<List<CreditLedgerEntryDomain>>

    /** Pushes one ledger entry. */
    suspend fun pushEntry(entry: CreditLedgerEntryDomain): DataResult<Unit>
}
