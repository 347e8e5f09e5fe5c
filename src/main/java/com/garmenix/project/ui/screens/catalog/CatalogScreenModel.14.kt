package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.utils.BaseScreenModel

class CatalogScreenModel : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>() {

    /**
     * Swaps [order] for [updatedOrder] everywhere it appears, zeroes the cleared cart keys of that order
     * and gives the returned stock back to the shared product quantities.
     */
    private fun CatalogUiState.withClearedOrderItems(
        order: OrderDomain,
        updatedOrder: OrderDomain,
        clearedCartKeys: Set<String>,
        returnedStock: Map<String, Double>
    ): CatalogUiState = copy(
        activeOrder = if (activeOrder.orderId == order.orderId) updatedOrder else activeOrder,
        userOrdersList = userOrdersList?.map { if (it.orderId == order.orderId) updatedOrder else it },
        ordersList = ordersList?.map { if (it.orderId == order.orderId) updatedOrder else it },
        customerOrderQuantities = customerOrderQuantities.toMutableMap().apply {
            // Cleared keys are set to 0.0 rather than removed, so they stay listed for this order
            // id; an order without an entry gets a new map.
            this[order.orderId] = (this[order.orderId] ?: emptyMap()).toMutableMap().apply {
                clearedCartKeys.forEach { put(it, 0.0) }
            }
        },
        productItemQuantities = productItemQuantities.toMutableMap().apply {
            // Only items already tracked get their stock back.
            returnedStock.forEach { (key, quantity) ->
                get(key)?.let { put(key, Quantity.round(it + quantity)) }
            }
        }
    )

    private fun CatalogUiState.withCheckoutError(message: String): CatalogUiState =
        copy(error = message)

    /** Replaces the persisted order wherever it appears in the state. */
    private fun CatalogUiState.withPersistedOrder(normalized: OrderDomain): CatalogUiState {
        // A null order list stays null; orders with another id are kept as they are.
        val active = if (activeOrder.orderId == normalized.orderId) normalized else activeOrder
        val orders = ordersList?.map { o -> if (o.orderId == normalized.orderId) normalized else o }
        val userOrders = userOrdersList?.map { o -> if (o.orderId == normalized.orderId) normalized else o }
        return copy(
            activeOrder = active,
            userOrdersList = userOrders,
            ordersList = orders
        )
    }

    /**
     * Replaces the whole product and service maps, but only this customer's entry in
     * customerOrderQuantities.
     */
    private fun CatalogUiState.withInitialProductItemQuantities(
        customerId: String,
        initialQuantities: Map<String, Double>,
        productItemQuantities: Map<String, Double>,
        serviceProductIds: Set<String>
    ): CatalogUiState = copy(
        customerOrderQuantities = customerOrderQuantities + (customerId to initialQuantities),
        productItemQuantities = productItemQuantities,
        serviceProductIds = serviceProductIds
    )

    /**
     * Stores the new quantity of an item for a customer. Service items don't touch the shared
     * product quantities; product items get their new available amount.
     */
    private fun CatalogUiState.withItemQuantity(
        currentQuantities: Map<String, Map<String, Double>>,
        isService: Boolean,
        itemId: String,
        newAvailable: Double,
        customerId: String,
        newQuantity: Double
    ): CatalogUiState = copy(
        customerOrderQuantities = currentQuantities.toMutableMap().apply {
            // The result is built from currentQuantities, not this state's map; only this
            // customer's itemId changes and their other items keep their values.
            this[customerId] = (this[customerId] ?: emptyMap()).toMutableMap().apply {
                put(itemId, newQuantity)
            }
        },
        productItemQuantities = if (isService) {
            productItemQuantities
        } else {
            // The new available amount overwrites the old one and adds the item even if it wasn't
            // tracked before, unlike returned stock.
            productItemQuantities + (itemId to newAvailable)
        }
    )
}
