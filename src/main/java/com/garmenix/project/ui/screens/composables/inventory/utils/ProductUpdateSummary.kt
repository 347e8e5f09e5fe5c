/*
 * Compares two versions of a product and describes what changed as a short phrase, or returns null
 * when nothing tracked differs. Changes are gathered in a fixed order: stock, any of four prices,
 * discount, detail fields and image. A single change becomes a full phrase. Two or three changes
 * are joined with " + ", and more than three show the first three followed by "+ more".
 */
package com.garmenix.project.ui.screens.composables.inventory.utils

import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

fun buildProductUpdateSummary(
    previous: ProductDomain,
    updated: ProductDomain,
): String? {
    val changes = mutableListOf<String>()

    if (previous.currentStock != updated.currentStock) {
        changes.add("Stock")
    }
    if (hasPriceChange(previous, updated)) {
        changes.add("Price")
    }
    // A discount change is added as its full phrase, so it appears the same whether alone or
    // combined.
    discountSummary(previous, updated)?.let(changes::add)
    if (hasDetailChange(previous, updated)) {
        changes.add("Details")
    }
    if (previous.image != updated.image) {
        changes.add("Image")
    }

    val summaryChanges = changes.distinct()

    if (summaryChanges.isEmpty()) {
        return null
    }

    // For example, stock and image give "Stock + Image". Stock, price, a new discount and details
    // give "Stock + Price + Discount applied + more".
    return when (summaryChanges.size) {
        // Only a lone change is expanded, so "Price" becomes "Price changed".
        1 -> summaryChanges.single().toReadableSummary()
        2 -> "${summaryChanges[0]} + ${summaryChanges[1]}"
        3 -> "${summaryChanges[0]} + ${summaryChanges[1]} + ${summaryChanges[2]}"
        else -> "${summaryChanges.take(3).joinToString(" + ")} + more"
    }
}

/**
 * A change to any one of the four price fields counts as a single "Price" change.
 */
private fun hasPriceChange(previous: ProductDomain, updated: ProductDomain): Boolean {
    return previous.buyingPrice != updated.buyingPrice ||
        previous.sellingPrice != updated.sellingPrice ||
        previous.wholesalePrice != updated.wholesalePrice ||
        previous.resellerPrice != updated.resellerPrice
}

/**
 * Fields that count as details. Stock, prices, discount and image are reported separately.
 */
private fun hasDetailChange(previous: ProductDomain, updated: ProductDomain): Boolean {
    return previous.name != updated.name ||
        previous.description != updated.description ||
        previous.categoryId != updated.categoryId ||
        previous.unit != updated.unit ||
        previous.reorderLevel != updated.reorderLevel ||
        previous.barcode != updated.barcode ||
        previous.packSize != updated.packSize ||
        previous.costingMethod != updated.costingMethod ||
        previous.supplierId != updated.supplierId ||
        previous.expiryDate != updated.expiryDate ||
        previous.locationId != updated.locationId ||
        previous.hasVariants != updated.hasVariants
}

private fun discountSummary(previous: ProductDomain, updated: ProductDomain): String? {
    // A policy equal to a default-built DiscountPolicy counts as having no discount.
    val previousHasDiscount = previous.discountPolicy != DiscountPolicy()
    val updatedHasDiscount = updated.discountPolicy != DiscountPolicy()

    return when {
        !previousHasDiscount && updatedHasDiscount -> "Discount applied"
        previousHasDiscount && !updatedHasDiscount -> "Discount removed"
        // Both versions have a discount, but the policies differ.
        previousHasDiscount && updatedHasDiscount && previous.discountPolicy != updated.discountPolicy -> "Discount updated"
        else -> null
    }
}

/**
 * The discount phrases map to themselves, and any unknown label becomes "Item updated".
 */
private fun String.toReadableSummary(): String {
    return when (this) {
        "Stock" -> "Stock updated"
        "Price" -> "Price changed"
        "Discount applied" -> "Discount applied"
        "Discount removed" -> "Discount removed"
        "Discount updated" -> "Discount updated"
        "Details" -> "Details updated"
        "Image" -> "Image updated"
        else -> "Item updated"
    }
}
