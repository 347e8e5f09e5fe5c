/*
 * Binds a screen model to business and user ids; invoke fetches that user's orders.
 */
package com.garmenix.project.ui.screens.orders

internal class FetchOrdersForUserLambda2(
    private val screenModel: OrderScreenModel,
    private val businessId: String,
    private val userId: String,
) {
    suspend fun invoke() {
        screenModel.fetchOrdersForUser(businessId, userId)
    }
}
