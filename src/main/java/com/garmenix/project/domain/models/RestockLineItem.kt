package com.garmenix.project.domain.models

import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity

/**
 * Quantities are kept in base units; orderUnit and unitFactor only change display. With unitFactor
 * 12 and orderQty 36.0, quantityLabel() passes 36/12 = 3 through Quantity.round. A null or
 * non-positive factor falls back to 1, so a set orderUnit labels base quantities unchanged.
 */
data class RestockLineItem(
    val id: String = "",
    val requestId: String = "",
    val businessId: String = "",
    val productId: String?,
    val isVariant: Boolean = false,
    val productName: String,
    val currentStockAtRequest: Double,
    val orderQty: Double,
    val receivedQty: Double? = null,
    val receivingNote: String? = null,
    val isSynced: Boolean = true,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    // Display unit the order was made in and how many base units one of it
    // is. Null = display as plain base-unit quantities.
    val orderUnit: String? = null,
    val unitFactor: Double? = null
) {
    /** Base units per unit-being-ordered; 1.0 when no order unit or no positive factor. */
    val orderFactor: Double
        get() = if (unitFactor != null && orderUnit != null && unitFactor > 0) unitFactor else 1.0

    /** Convert a base-unit quantity into the unit being ordered. */
    fun inOrderUnits(baseQuantity: Double): Double =
        Quantity.round(baseQuantity / orderFactor)

    /** Label for a base-unit quantity in the unit being ordered. */
    fun quantityLabel(baseQuantity: Double = orderQty): String =
        orderUnit?.let { ProductUnits.quantityWithUnit(inOrderUnits(baseQuantity), it) }
            ?: baseQuantity.formatQuantity()
}
