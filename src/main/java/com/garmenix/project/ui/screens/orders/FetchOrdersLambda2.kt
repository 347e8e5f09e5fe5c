/*
 * Keeps a screen model and business id; invoke requests the business's orders.
 */
package com.garmenix.project.ui.screens.orders

internal class FetchOrdersLambda2(
    private val screenModel: OrderScreenModel,
    private val businessId: String,
) {
    suspend fun invoke() {
        screenModel.fetchOrders(businessId)
    }
}
