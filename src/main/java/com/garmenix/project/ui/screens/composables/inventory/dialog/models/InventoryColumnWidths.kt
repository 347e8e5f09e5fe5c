/*
 * Groups the Dp widths for each inventory table column, plus gap and padding, into one value.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.models

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * createdAt defaults to the lastUpdated width, so both date columns match unless a width is given.
 */
data class InventoryColumnWidths(
    val index: Dp,
    val name: Dp,
    val category: Dp,
    val quantity: Dp,
    val buyingPrice: Dp,
    val sellingPrice: Dp,
    val totalValue: Dp,
    val lastUpdated: Dp,
    val createdAt: Dp = lastUpdated,
    val expiresAt: Dp = 100.dp,
    val lotNumber: Dp = 110.dp,
    val gap: Dp,
    val pad: Dp,
)
