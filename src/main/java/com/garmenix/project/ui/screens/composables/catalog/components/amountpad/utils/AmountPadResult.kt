/*
 * Keypad outcome; lineTotal gives the total only for money entries, and isValid needs a positive
 * quantity within stock.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.amountpad.utils

data class AmountPadResult(
    val quantity: Double,
    val total: Double,
    val overStock: Boolean,
    val isExactAmount: Boolean = false,
) {
    val lineTotal: Double? get() = if (isExactAmount) total else null
    val isValid: Boolean get() = quantity > 0.0 && !overStock
}
