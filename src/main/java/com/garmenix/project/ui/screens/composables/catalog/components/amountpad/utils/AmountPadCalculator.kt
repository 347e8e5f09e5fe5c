/*
 * Turns keypad text into an AmountPadResult: sanitize cleans the typed string, then resolve reads
 * it as a quantity or money amount and returns null for anything unusable.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.amountpad.utils

import com.garmenix.project.domain.utils.Quantity

object AmountPadCalculator {

    fun resolve(
        mode: AmountPadMode,
        input: String,
        unitPrice: Double,
        maxQuantity: Double?,
    ): AmountPadResult? {
        val value = Quantity.parse(input) ?: return null
        if (value <= 0.0) return null
        val quantity = when (mode) {
            AmountPadMode.QUANTITY -> value
            // Money mode divides by the unit price, e.g. 10.0 at 4.0 each gives
            // Quantity.round(2.5); a non-positive price yields null.
            AmountPadMode.MONEY -> if (unitPrice > 0.0) Quantity.round(value / unitPrice) else return null
        }
        // Rounding can bring a small amount to zero, so it is checked again.
        if (quantity <= 0.0) return null
        return AmountPadResult(
            quantity = quantity,
            total = if (mode == AmountPadMode.MONEY) value else quantity * unitPrice,
            overStock = maxQuantity != null && quantity > Quantity.round(maxQuantity),
            isExactAmount = mode == AmountPadMode.MONEY,
        )
    }

    fun sanitize(input: String): String {
        // Commas become dots; after the first dot, later dots are dropped and the fraction is
        // capped at 3 digits, so "12,3.45" becomes "12.345".
        val filtered = input.replace(',', '.').filter { it.isDigit() || it == '.' }
        val dot = filtered.indexOf('.')
        return if (dot < 0) {
            filtered.take(9)
        } else {
            val whole = filtered.substring(0, dot).take(9)
            val fraction = filtered.substring(dot + 1).replace(".", "").take(3)
            "$whole.$fraction"
        }
    }
}
