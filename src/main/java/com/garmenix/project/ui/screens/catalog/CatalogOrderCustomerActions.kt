/*
 * Bundles the order-customer callbacks and gates each one behind a condition. Each accessor
 * returns null when its action is unavailable, so callers can tell whether to offer it. When
 * allowChange is false, every accessor returns null.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain

class CatalogOrderCustomerActions(
    val allowChange: Boolean = true,
    val onChange: (OrderDomain) -> Unit = {},
    val hasRegularOrder: (OrderDomain) -> Boolean = { false },
    val onAddUsualItems: (OrderDomain) -> Unit = {},
    val onSaveAsRegular: (OrderDomain) -> Unit = {}
) {
    fun changeFor(): ((OrderDomain) -> Unit)? = onChange.takeIf { allowChange }

    // Because of the short-circuit &&, hasRegularOrder is called only when allowChange is true.
    fun addUsualFor(order: OrderDomain): ((OrderDomain) -> Unit)? =
        onAddUsualItems.takeIf { allowChange && hasRegularOrder(order) }

    // Needs a linked customer and at least one item, so an order with a customer but no items gets
    // null.
    fun saveRegularFor(order: OrderDomain): ((OrderDomain) -> Unit)? =
        onSaveAsRegular.takeIf { allowChange && order.linkedCustomerId != null && order.items.isNotEmpty() }
}
