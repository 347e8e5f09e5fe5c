/*
 * Carries one discounted checkout line, as built by CheckoutDiscountView.selection, with quantity
 * and unit price in inventory units.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.models

data class CheckoutDiscountSelection(
    val itemId: String,
    val quantity: Double,
    val discountedUnitPrice: Double
)
