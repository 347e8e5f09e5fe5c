/*
 * Keeps a screen model, business id and user id; invoke requests that user's orders.
 */
package com.garmenix.project.ui.screens.orders

internal class FetchOrdersForUserLambda3(
    private val screenModel: OrderScreenModel,
    private val businessId: String,
    private val userId: String,
) {
    suspend fun invoke() {
        screenModel.fetchOrdersForUser(businessId, userId)
    }
}
