@file:JvmName("CheckoutStockCheckKt")

package com.garmenix.project.domain.usecases.checkoutstock

import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity

/**
 * Pure matcher: given the cart [items] and fresh [products]/[variants] lookup maps, returns a
 * shortfall for each product/variant whose in-cart quantity exceeds available stock. Service items
 * and unresolvable products are skipped. Stock is compared on rounded quantities (decimal-safe).
 */
fun findStockShortfalls(
    items: List<OrderItemDomain>,
    products: Map<String, ProductDomain>,
    variants: Map<String, ProductVariantDomain>,
): List<StockShortfall> {
    // Lines for the same product and variant are summed, e.g. 2 + 3 of one variant against stock 4
    // gives one shortfall of 5.
    val grouped = items
        .filter { it.remainingToDeduct() > 0.0 }
        .groupBy { it.productItemId to it.variantId }

    return grouped.mapNotNull { (key, group) ->
        val (itemId, variantId) = key
        // A product whose lookup failed is skipped, so it never blocks checkout.
        val product = products[itemId] ?: return@mapNotNull null
        if (product.isService) return@mapNotNull null
        // Both sides go through Quantity.round so summed fractions compare at the same precision.
        val required = Quantity.round(group.sumOf { it.remainingToDeduct() })
        val available = if (variantId != null) {
            variants[variantId]?.currentStock ?: product.currentStock
        } else {
            product.currentStock
        }
        if (required > Quantity.round(available)) {
            StockShortfall(
                productId = itemId,
                variantId = variantId,
                name = group.first().name.ifBlank { product.name },
                inCart = required,
                inStock = available.coerceAtLeast(0.0),
            )
        } else null
    }
}

/** Quantity still to be deducted from stock: the part not yet processed, rounded. */
internal fun OrderItemDomain.remainingToDeduct(): Double =
    Quantity.round(if (isProcessed) quantity - processedQuantity else quantity)

/**
 * Pure helper (no I/O): the error message for a set of shortfalls, with English-only copy.
 */
fun List<StockShortfall>.toCheckoutMessage(): String {
    val lines = joinToString(", ") { s ->
        "${s.name} (${s.inCart.formatQuantity()} in cart, ${s.inStock.formatQuantity()} in stock)"
    }
    return "Stock changed since these were added: $lines. Remove or reduce them, or restock in Inventory, then try again."
}
