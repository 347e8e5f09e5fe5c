package com.garmenix.project.ui.screens.orders

import com.garmenix.project.domain.models.supabase.OrderDomain

/**
 * The order is fixed at construction; invoke always passes that instance.
 */
internal class UpdateOrderLambda2(
    private val screenModel: OrderScreenModel,
    private val order: OrderDomain,
) {
    suspend fun invoke() {
        screenModel.updateOrder(order)
    }
}
