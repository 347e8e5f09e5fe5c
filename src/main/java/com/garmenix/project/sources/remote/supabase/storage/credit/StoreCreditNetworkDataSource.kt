/*
 * Suspend contract for a remote store-credit ledger kept per business, with every result wrapped
 * in NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.credit

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.CreditLedgerDto
import com.garmenix.project.sources.remote.supabase.models.StoreCreditBalanceDto

interface StoreCreditNetworkDataSource {

    /**
     * The balance payload is nullable, so a successful result may still carry no balance.
     */
    suspend fun lookup(
        businessId: String,
        holder: String,
    ): NetworkResult<StoreCreditBalanceDto?>

    suspend fun insertEntry(entry: CreditLedgerDto): NetworkResult<Unit>

    /**
     * Unlike insertEntry, spend yields a Double on success rather than Unit.
     */
    suspend fun spend(entry: CreditLedgerDto): NetworkResult<Double>

    suspend fun fetchLedger(businessId: String): NetworkResult<List<CreditLedgerDto>>
}
