/*
 * Turns a product, its category name and a caller-supplied price into quick-look display data:
 * stock and expiry lines are worked out first, then gathered with price, pack size and variant
 * count into an ordered fact list.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.ui.utils.formatDayMonth
import kotlinx.datetime.LocalDate

fun ProductDomain.toQuickLookUi(
    categoryName: String,
    price: Double,
): ProductQuickLookUi {
    // A missing or unparseable reorder level becomes 0, which turns off the low-stock wording;
    // stock 3 with level "5" gets "Only … left", with level "abc" it gets "… in stock".
    val reorderThreshold = reorderLevel.toDoubleOrNull() ?: 0.0
    val stockText = when {
        isService -> null
        currentStock <= 0.0 -> "Out of stock"
        reorderThreshold > 0.0 && currentStock <= reorderThreshold -> {
            "Only ${ProductUnits.quantityWithUnit(currentStock, unit)} left"
        }
        else -> "${ProductUnits.quantityWithUnit(currentStock, unit)} in stock"
    }

    val expiryText = expiryDate
        ?.takeIf { it.isNotBlank() }
        ?.let { raw ->
            // Only the date part is parsed; unparseable values are shown as stored
            val date = runCatching { LocalDate.parse(raw.take(10)) }.getOrNull()
            val formatted = if (date != null) "${formatDayMonth(date)} ${date.year}" else raw
            "Expires $formatted"
        }

    // Price is always first; the other facts appear only when they apply, in this fixed order.
    val facts = buildList {
        add(
            QuickLookFact(
                text = price.toKsh(),
                mono = true,
            )
        )
        stockText?.let {
            add(QuickLookFact(text = it))
        }
        // A null pack size or one of 1 adds nothing.
        packSize?.takeIf { it > 1 }?.let {
            add(QuickLookFact(text = "Pack of $it"))
        }
        if (hasVariants && variants.isNotEmpty()) {
            add(QuickLookFact(text = "${variants.size} variants"))
        }
        expiryText?.let {
            add(QuickLookFact(text = it))
        }
    }

    // The badge is a service's non-blank icon, otherwise the trimmed name's first letter
    // upper-cased, or "?" when the name is blank.
    return ProductQuickLookUi(
        badge = icon?.takeIf { isService && it.isNotBlank() }
            ?: name.trim().take(1).uppercase().ifBlank { "?" },
        label = if (isService) "Service" else categoryName,
        name = name.toTitleCase(),
        description = description.trim().takeIf { it.isNotBlank() },
        facts = facts,
    )
}
