/*
 * Summarises variant prices through a selector that returns each draft's price text; text that
 * doesn't parse as a number is skipped, except in sharedPrice, which then gives null.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import com.garmenix.project.ui.screens.composables.inventory.models.VariantDraft

internal fun List<VariantDraft>.pricesDiffer(price: (VariantDraft) -> String): Boolean =
    mapNotNull { price(it).toDoubleOrNull() }.distinct().size > 1

internal fun List<VariantDraft>.sharedPrice(price: (VariantDraft) -> String): String? {
    val prices = map { price(it).trim() }
    if (prices.isEmpty() || prices.any { it.toDoubleOrNull() == null }) return null
    // Values compare as numbers, so "10" and "10.00" count as one shared price, and the first
    // variant's trimmed text is returned.
    return prices.takeIf { it.map(String::toDouble).distinct().size == 1 }?.first()
}

internal fun List<VariantDraft>.lowestPrice(price: (VariantDraft) -> String): Double? =
    mapNotNull { price(it).toDoubleOrNull() }.minOrNull()

internal fun List<VariantDraft>.priceRange(price: (VariantDraft) -> String): String {
    val prices = mapNotNull { price(it).trim().takeIf { it.toDoubleOrNull() != null } }
    val min = prices.minByOrNull { it.toDouble() } ?: return ""
    val max = prices.maxBy { it.toDouble() }
    return "$min – $max"
}
