package com.garmenix.project.ui.screens.customers.regular

import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private const val USUAL_ITEMS = 6
private const val PICKER_RESULTS = 6

/**
 * Sets the quantity of the line matching [item]: a non-positive
 * count takes the line off the slip, a positive one adjusts it.
 */
fun List<RegularOrderItemDomain>.withQuantity(
    item: RegularOrderItemDomain,
    count: Double,
): List<RegularOrderItemDomain> =
    mapNotNull { line ->
        if (line.sameLineAs(item)) line.withCount(count).takeIf { it.quantity > 0 }
        else line
    }

/**
 * The slip after a product tap in the picker: a product already on the
 * slip without a sold unit gets its quantity raised by one; otherwise
 * the product joins with quantity 1.
 */
fun List<RegularOrderItemDomain>.plusProduct(
    product: ProductDomain,
): List<RegularOrderItemDomain> {
    // Only lines without a sold unit match. If the product appears only with a sold unit, a
    // separate unit-less line is added.
    val exists = any { it.productId == product.id && it.soldUnit == null }
    return if (exists) {
        map { item ->
            if (item.productId == product.id && item.soldUnit == null) {
                // Every matching line is raised by one, so a quantity of 2.0 becomes 3.0.
                item.copy(quantity = item.quantity + 1)
            } else item
        }
    } else {
        // The new line takes the product's id and name. Every other field keeps its constructor
        // default.
        this + RegularOrderItemDomain(
            productId = product.id,
            productName = product.name,
            quantity = 1.0,
        )
    }
}
