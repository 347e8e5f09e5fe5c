/*
 * Defines four quick-select filter constants, whose ordinals follow the declared order.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

enum class InventoryQuickSelectFilter {
    ALL,
    NONE,
    LOW_STOCK,
    OUT_OF_STOCK
}
