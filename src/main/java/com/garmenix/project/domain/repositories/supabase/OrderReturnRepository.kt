package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.utils.DataResult

/** Remote (Supabase) access to order returns. */
interface OrderReturnRepository {
    /** Push an order return. */
    suspend fun pushReturn(orderReturn: OrderReturnDomain): DataResult<Unit>

    /** Fetch the returns of a business. */
    suspend fun fetchReturns(businessId: String): DataResult<List<OrderReturnDomain>>

    /** Undo an exchange return. */
    suspend fun undoExchangeReturn(returnId: String): DataResult<Unit>
}
