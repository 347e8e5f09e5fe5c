/*
 * Holds one receiving line's quantities, note and status flags for display. It formats counts with
 * the line's order unit when set.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.formatQuantity

data class RestockReceivingLineUiItem(
    val lineId: String,
    val productId: String?,
    val isVariant: Boolean = false,
    val productName: String,
    val orderedQty: Double,
    val alreadyReceivedQty: Double = 0.0,
    val remainingQty: Double,
    val receivedQtyText: String,
    val note: String = "",
    val isVerified: Boolean = false,
    val isFullyReceived: Boolean = false,
    val orderUnit: String? = null,
    val unitFactor: Double = 1.0,
) {
    fun label(count: Double): String {
        val unit = orderUnit
        // Falls back to plain number formatting when orderUnit is null or quantityWithUnit returns
        // null for that unit.
        if (unit != null) ProductUnits.quantityWithUnit(count, unit)?.let { return it }
        return count.formatQuantity()
    }
}
