package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.OrderReturnSource
import com.garmenix.project.domain.models.supabase.OrderDomain

import kotlinx.coroutines.flow.Flow

// Observes the return data for an order.
interface OrderReturnDataUseCase {
    /**
     * Returns a Flow, so collectors can receive repeated updates for one order.
     */
    fun observe(order: OrderDomain): Flow<OrderReturnSource>
}
