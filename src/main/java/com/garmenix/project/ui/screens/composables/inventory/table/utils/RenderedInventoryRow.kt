package com.garmenix.project.ui.screens.composables.inventory.table.utils

import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain

// A single table row: the item with its row key and whether it is shown as a variant child.
data class RenderedInventoryRow(
    val rowKey: String,
    val item: InventoryDomain,
    val isVariantChild: Boolean,
)
