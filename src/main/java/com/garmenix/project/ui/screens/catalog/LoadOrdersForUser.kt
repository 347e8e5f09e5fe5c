package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.flowOf

suspend fun CatalogScreenModel.loadOrdersForUser(firstLoad: Boolean, userId: String) {
    // Only the first load toggles the loading indicator, so later reloads run without it.
    if (firstLoad) setLoading(true)
    clearErrorMessage()
    try {
        when (val result = catalogOrderHydrator.getOrdersForUser(userId)) {
            is DataResult.Success -> {
                val orders = result.data
                // activeOrdersList flattens every order's items into a single list.
                updateState { state ->
                    state.copy(
                        orders = orders,
                        activeCustomerId = resolveActiveCustomerId(
                            orders = orders,
                            userId = userId,
                            requestedCustomerId = state.activeCustomerId,
                        ),
                        activeOrdersList = flowOf(orders.flatMap { it.items }),
                        currentUserId = userId,
                    )
                }
            }
            is DataResult.Error -> handleError(result.message, "fetchOrdersForUser")
        }
    } catch (e: Exception) {
        handleError("Failed to load your orders:" + e.message, "fetchOrdersForUser")
    } finally {
        // Runs after success, error and exception alike, so ordersLoadComplete is always set.
        if (firstLoad) {
            setLoading(false)
        }
        updateState { state ->
            state.copy(
                ordersLoadComplete = true,
            )
        }
    }
}
