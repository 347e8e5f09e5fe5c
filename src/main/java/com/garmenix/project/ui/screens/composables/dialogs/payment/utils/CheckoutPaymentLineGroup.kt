/*
 * Merges order items that share a display key into one checkout row, and computes its totals, unit
 * prices and labels from the item list on every access. Nothing is cached, so each property always
 * reflects the current items.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.utils

import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.domain.models.supabase.soldQuantity
import com.garmenix.project.domain.utils.ProductUnits

data class CheckoutPaymentLineGroup(
    val key: String,
    val items: List<OrderItemDomain>
) {
    val quantity: Double
        get() = items.sumOf { it.quantity }

    /**
     * An item with no reference price counts at its charged price, so it adds nothing to the gap
     * that hasAppliedDiscount compares.
     */
    val referenceTotal: Double
        get() = items.sumOf { item -> (item.referencePrice ?: item.price) * item.quantity }

    val chargedTotal: Double
        get() = items.sumOf { it.lineTotal() }

    /**
     * A zero quantity gives 0.0 instead of dividing by zero; for example, a reference total of 300
     * over quantity 3 gives 100.
     */
    val referenceUnitPrice: Double
        get() = if (quantity > 0) referenceTotal / quantity else 0.0

    val chargedUnitPrice: Double
        get() = if (quantity > 0) chargedTotal / quantity else 0.0

    val productName: String
        get() = items.firstOrNull()?.name.orEmpty()

    val unit: String?
        get() = items.firstNotNullOfOrNull { it.unit }

    val soldQuantity: Double
        get() = items.sumOf { it.soldQuantity() }

    val soldQuantityLabel: String
        get() = ProductUnits.quantityWithUnit(
            soldQuantity,
            items.firstNotNullOfOrNull { it.soldUnit } ?: unit
        )

    /**
     * Divides by the sold quantity, which may differ from quantity, and gives 0.0 when the sold
     * quantity is zero.
     */
    val soldUnitPrice: Double
        get() = if (soldQuantity > 0) chargedTotal / soldQuantity else 0.0

    val isVariant: Boolean
        get() = items.firstOrNull()?.variantId != null

    /**
     * Counts only the quantity of items priced below their reference; for example, 2 at 80 of 100
     * plus 1 at 100 of 100 gives 2.
     */
    val appliedQuantity: Double
        get() = items.sumOf { item ->
            val original = item.referencePrice ?: item.price
            if (item.price < original) item.quantity else 0.0
        }

    val hasAppliedDiscount: Boolean
        get() = chargedTotal < referenceTotal

    val representativeItem: OrderItemDomain?
        get() = items.firstOrNull()
}
