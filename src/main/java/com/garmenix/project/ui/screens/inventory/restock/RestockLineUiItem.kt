package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.Quantity

/**
 * One row of the restock buy list.
 *
 * `orderQty` is a count of *order units*, not base units — see [orderUnit]. When
 * no order unit is set, the two are the same and [baseOrderQty] is just `orderQty`.
 */
data class RestockLineUiItem(
    /** The product row id. */
    val productId: String,
    /** True when [productId] names a product-variant row rather than a product. */
    val isVariant: Boolean = false,
    val productName: String,
    /** Stock at the time the line was built. */
    val currentStock: Double,
    /** How many of [orderUnit] to order. */
    val orderQty: Double,
    /** The product's supplier, or null if no supplier is linked. */
    val supplierId: String? = null,
    /** The product's base stock unit. */
    val baseUnit: String? = null,
    /** Selectable order units. */
    val sellingUnits: List<ProductSellingUnitDomain> = emptyList(),
    /** Which of [sellingUnits] [orderQty] is counted in. */
    val orderUnitId: String? = null,
) {
    /**
     * This is null when orderUnitId is unset or names no unit in sellingUnits, and both cases
     * count as factor 1 (base units).
     */
    val orderUnit: ProductSellingUnitDomain? get() = sellingUnits.find { it.id == orderUnitId }

    /** [orderQty] converted to the product's base unit. */
    val baseOrderQty: Double get() = Quantity.round(orderQty * (orderUnit?.factor ?: 1.0))

    /** Re-expresses [orderQty] in another unit, keeping the same amount of stock. */
    fun withOrderUnit(unitId: String?): RestockLineUiItem {
        val target = sellingUnits.find { it.id == unitId }
        // baseOrderQty is computed from the old unit before the copy, so 2 of a factor-5 unit (10
        // base) becomes 5 of a factor-2 unit. An unknown unitId falls back to base units and
        // clears orderUnitId.
        return copy(
            orderQty = Quantity.round(baseOrderQty / (target?.factor ?: 1.0)),
            orderUnitId = target?.id,
        )
    }
}
