/*
 * Binds a screen model to a business id; invoke fetches that business's orders.
 */
package com.garmenix.project.ui.screens.orders

internal class FetchOrdersLambda1(
    private val screenModel: OrderScreenModel,
    private val businessId: String,
) {
    suspend fun invoke() {
        screenModel.fetchOrders(businessId)
    }
}
