/*
 * Fetches one user's orders through the order hydrator and writes them, with the resolved active
 * customer and user, into the catalog screen state. Failures and thrown exceptions go to
 * handleError. The order state is marked resolved however the call ends.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.flowOf

suspend fun CatalogScreenModel.loadOrdersForUser(firstLoad: Boolean, userId: String) {
    // Only a first load raises the loading flag, so later reloads leave it untouched.
    if (firstLoad) setLoading(true)
    // Clears the previous message so an old error does not linger after a retry.
    clearErrorMessage()
    try {
        when (val result = catalogOrderHydrator.getOrdersForUser(userId)) {
            is DataResult.Success -> {
                val orders = result.data
                // orderItemsList flattens every order's items into a single list.
                updateState { state ->
                    state.copy(
                        userOrdersList = orders,
                        activeCustomerId = resolveActiveCustomerId(
                            orders = orders,
                            currentUserId = userId,
                            currentActiveCustomerId = state.activeCustomerId,
                        ),
                        orderItemsList = flowOf(orders.flatMap { it.items }),
                        activeUserId = userId,
                    )
                }
            }
            is DataResult.Error -> handleError(result.message, "fetchOrdersForUser")
        }
    } catch (e: Exception) {
        // The exception path uses the same context tag as a DataResult.Error.
        handleError("Failed to load your orders:" + e.message, "fetchOrdersForUser")
    } finally {
        // Runs after success, error and exception alike, so isOrderStateResolved is always set.
        if (firstLoad) {
            setLoading(false)
        }
        updateState { state ->
            state.copy(
                isOrderStateResolved = true,
            )
        }
    }
}
