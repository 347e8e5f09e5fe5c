/*
 * Holds flags for which groups of product fields were edited, plus a total change count.
 */
package com.garmenix.project.ui.screens.inventory.utils

data class EditProductChangeSummary(
    val basicChanged: Boolean,
    val pricingChanged: Boolean,
    val discountChanged: Boolean,
    val inventoryDetailsChanged: Boolean,
    val totalChanges: Int
)
