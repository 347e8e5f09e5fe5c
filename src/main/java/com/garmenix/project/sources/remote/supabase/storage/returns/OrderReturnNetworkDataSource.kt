/*
 * Declares the remote operations for order returns. One call writes a return together with its
 * lines and credit ledger entries, three fetches read those record kinds back, and a final call
 * undoes a return by its id.
 */
package com.garmenix.project.sources.remote.supabase.storage.returns

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.CreditLedgerDto
import com.garmenix.project.sources.remote.supabase.models.OrderReturnDto
import com.garmenix.project.sources.remote.supabase.models.OrderReturnLineDto
import kotlin.Unit

interface OrderReturnNetworkDataSource {
    /** Records a return together with its lines and credit ledger entries. */
    suspend fun recordReturn(
        orderReturn: OrderReturnDto,
        lines: List<OrderReturnLineDto>,
        ledger: List<CreditLedgerDto>,
    ): NetworkResult<Unit>

    /**
     * All three fetches take only a business id, so results are requested for the whole business
     * rather than for one return.
     */
    suspend fun fetchReturns(businessId: String): NetworkResult<List<OrderReturnDto>>
    suspend fun fetchReturnLines(businessId: String): NetworkResult<List<OrderReturnLineDto>>
    suspend fun fetchCreditLedger(businessId: String): NetworkResult<List<CreditLedgerDto>>

    /** Undoes an exchange-path return. */
    suspend fun undoExchangeReturn(returnId: String): NetworkResult<Unit>
}
