/*
 * Turns a ProductUpdateDomain into dashboard text and flags: a display name, whether it was a
 * restock, whether it left stock low, a stock-change string and a label for a group date. Each
 * function stands alone, and only the date label reads the clock, through OraClock in the system
 * time zone.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.formatQuantity
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Adds the variant after an em dash only when it has non-blank text, e.g. "Shirt — Red"; otherwise
 * it returns just the name.
 */
fun ProductUpdateDomain.displayName(): String {
    val variant = variantLabel
    return if (variant.isNullOrBlank()) name else "$name — $variant"
}

fun isRestockedUpdate(update: ProductUpdateDomain): Boolean {
    // A quantity update counts as a restock only when its change is positive.
    return update.updateType == UpdateType.QUANTITY_ADDED ||
        (update.updateType == UpdateType.QUANTITY_UPDATED && update.quantityChange > 0)
}

// Falls back to a reorder level of 5 when the product has none or it is not a number.
fun isLowStock(update: ProductUpdateDomain, reorderMap: Map<String, ProductDomain>): Boolean {
    val qty = update.totalQuantity ?: return false
    val reorderLevel = reorderMap[update.productId]?.reorderLevel?.toDoubleOrNull() ?: 5.0
    // Empty or negative stock is never low: with level 5, quantity 5 is low but 0 is not.
    return qty > 0 && qty <= reorderLevel
}

fun stockLevelDescription(update: ProductUpdateDomain): String {
    val previous = update.previousQuantity
    return if (previous != null) {
        "${previous.formatQuantity()} -> ${(update.totalQuantity ?: 0.0).formatQuantity()}"
    } else {
        "Stock ${(update.totalQuantity ?: 0.0).formatQuantity()}"
    }
}

fun formatInventoryGroupDate(date: LocalDate?): String {
    if (date == null) return "Unknown date"
    // Compares calendar dates in the device's time zone, so "Today" moves at local midnight.
    val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    val yesterday = today.minus(1, DateTimeUnit.DAY)

    return when (date) {
        today -> "Today"
        yesterday -> "Yesterday"
        else -> "${
            date.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }
        }, ${date.month.name.lowercase().replaceFirstChar { it.uppercase() }} ${date.day}"
    }
}
