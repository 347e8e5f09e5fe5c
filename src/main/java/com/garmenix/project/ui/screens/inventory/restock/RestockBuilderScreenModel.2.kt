package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.Quantity

/**
 * Maps a [ProductDomain] to a builder row.
 *
 * The default order quantity is what is missing to reach the reorder level:
 * `reorderLevel - currentStock`, rounded, and never less than 1. A missing or
 * unparsable reorder level counts as 0.
 */
fun ProductDomain.toRestockLine(
    sellingUnits: List<ProductSellingUnitDomain> = emptyList(),
): RestockLineUiItem {
    val reorder = reorderLevel.toDoubleOrNull() ?: 0.0
    // When stock already meets or exceeds the reorder level, the gap is zero or negative, but the
    // line still suggests 1. For example, reorder 10 with stock 6.8 gives 3.2, and stock 12 gives
    // 1.
    val baseSuggestion = Quantity.round(reorder - currentStock).coerceAtLeast(1.0)

    // Services and products with variants get no selectable units and no preferred unit.
    val availableUnits = if (isService || hasVariants) emptyList() else sellingUnits
    // If several units are flagged default, the first one wins. If none is flagged, the suggestion
    // stays in base units.
    val preferred = availableUnits.firstOrNull { it.isDefault }

    // With a default unit, the suggestion is stated as a count of that unit. Reorder
    // gaps are decimals (e.g. 3.2 of a 5-pack = 0.64 packs), so the pack count is
    // rounded *up* and kept at least 1. Without one, the suggestion stays in base units.
    val orderQty = preferred?.let { Math.ceil(Quantity.round(baseSuggestion / it.factor)).coerceAtLeast(1.0) }
        ?: baseSuggestion
    return RestockLineUiItem(
        productId = id,
        productName = name,
        currentStock = currentStock,
        orderQty = orderQty,
        supplierId = supplierId,
        baseUnit = unit,
        sellingUnits = availableUnits,
        orderUnitId = preferred?.id,
    )
}
