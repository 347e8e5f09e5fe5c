package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import com.garmenix.project.ui.utils.BaseScreenModel

class CatalogScreenModel : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>() {

    // Sets the cart quantity for the item and, for stocked products, its remaining availability.
    private fun updatedProductState(
        updatedOrder: OrderDomain,
        isService: Boolean,
        newAvailable: Double,
        currentQuantities: Map<String, Map<String, Double>>,
        item: ProductDomain,
        activeCustomerId: String,
        quantity: Double,
        state: CatalogUiState
    ): CatalogUiState = state.copy(
        activeOrder = updatedOrder,
        userOrdersList = state.userOrdersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        ordersList = state.ordersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        userProductItemQuantities = if (isService || newAvailable >= 0.0) {
            // A negative availability means the request exceeds stock, so neither the cart
            // quantity nor the availability changes. The order lists are still replaced. Services
            // skip this check because they hold no stock.
            currentQuantities.toMutableMap().apply {
                // The outer and per-customer maps are both copied before writing, so the maps in
                // the previous state stay unchanged.
                val customerQuantities = (get(activeCustomerId) ?: emptyMap()).toMutableMap().apply {
                    put(item.id, quantity)
                }
                put(activeCustomerId, customerQuantities)
            }
        } else {
            currentQuantities
        },
        productItemQuantities = if (!isService && newAvailable >= 0.0) {
            // Services never get an availability entry. Only stocked products track what remains.
            state.productItemQuantities + (item.id to newAvailable)
        } else {
            state.productItemQuantities
        }
    )

    // Zeroes the removed item's cart quantity and returns the removed amount to the available stock.
    private fun removeOrderItemState(
        updatedOrder: OrderDomain,
        cartQuantityKey: String,
        currentCustomerQuantities: Map<String, Map<String, Double>>,
        removedProductQuantity: Double,
        stockQuantityKey: String,
        currentAvailable: Double?,
        activeCustomerId: String,
        state: CatalogUiState
    ): CatalogUiState = state.copy(
        activeOrder = updatedOrder,
        userOrdersList = state.userOrdersList?.map { order -> if (order.orderId == activeCustomerId) updatedOrder else order },
        ordersList = state.ordersList?.map { order -> if (order.orderId == activeCustomerId) updatedOrder else order },
        userProductItemQuantities = if (cartQuantityKey.isNotBlank()) {
            currentCustomerQuantities.toMutableMap().apply {
                val customerQuantities = (get(activeCustomerId) ?: emptyMap()).toMutableMap().apply {
                    // The cart entry is set to 0.0 instead of being deleted, so the key stays
                    // present for this customer.
                    put(cartQuantityKey, 0.0)
                }
                put(activeCustomerId, customerQuantities)
            }
        } else {
            currentCustomerQuantities
        },
        productItemQuantities = if (removedProductQuantity > 0.0 && stockQuantityKey.isNotBlank() && currentAvailable != null) {
            // Removed quantity goes back to stock and the sum is passed through Quantity.round.
            // Example: 2.0 available plus 1.5 removed gives 3.5 before rounding.
            state.productItemQuantities + (stockQuantityKey to Quantity.round(currentAvailable + removedProductQuantity))
        } else {
            state.productItemQuantities
        }
    )

    // Sets the variant's cart quantity and updates both the variant's and the parent's availability.
    private fun updatedVariantProductState(
        updatedOrder: OrderDomain,
        newAvailable: Double,
        currentQuantities: Map<String, Map<String, Double>>,
        cartKey: String,
        parent: ProductDomain,
        newParentAvailable: Double,
        activeCustomerId: String,
        quantity: Double,
        state: CatalogUiState
    ): CatalogUiState = state.copy(
        activeOrder = updatedOrder,
        userOrdersList = state.userOrdersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        ordersList = state.ordersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        userProductItemQuantities = if (newAvailable >= 0.0) {
            currentQuantities.toMutableMap().apply {
                val customerQuantities = (get(activeCustomerId) ?: emptyMap()).toMutableMap().apply {
                    put(cartKey, quantity)
                }
                put(activeCustomerId, customerQuantities)
            }
        } else {
            currentQuantities
        },
        productItemQuantities = if (newAvailable >= 0.0) {
            // Only the parent's availability is clamped. Example: a parent value of -1.0 is stored
            // as 0.0.
            state.productItemQuantities +
                    (cartKey to newAvailable) +
                    (parent.id to newParentAvailable.coerceAtLeast(0.0))
        } else {
            state.productItemQuantities
        }
    )

    /**
     * Produces "itemId:quantity@discountedUnitPrice" for one selection.
     */
    private fun checkoutDiscountSummary(
        it: CheckoutDiscountSelection
    ): CharSequence = "${it.itemId}:${it.quantity}@${it.discountedUnitPrice}"

    /**
     * Discounts change only the order, so both quantity maps are left untouched.
     */
    private fun appliedCheckoutDiscountsState(
        updatedOrder: OrderDomain,
        activeCustomerId: String,
        state: CatalogUiState
    ): CatalogUiState = state.copy(
        activeOrder = updatedOrder,
        userOrdersList = state.userOrdersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        ordersList = state.ordersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        }
    )
}
