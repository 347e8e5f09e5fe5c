package com.garmenix.project.ui.screens.orders

import com.garmenix.project.domain.models.supabase.OrderDomain

/**
 * Captures one order; every invoke calls updateOrder with the same reference.
 */
internal class UpdateOrderLambda3(
    private val screenModel: OrderScreenModel,
    private val order: OrderDomain,
) {
    suspend fun invoke() {
        screenModel.updateOrder(order)
    }
}
