/*
 * Holds the label and color pair for one status badge.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.ui.graphics.Color

data class InventoryStatusBadgeData(
    val label: String,
    val containerColor: Color,
    val contentColor: Color,
)
