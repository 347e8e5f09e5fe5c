package com.garmenix.project.ui.screens.composables.inventory.table.utils

/** Draft state for inline stock/price editing. */
data class InlineEditDraft(
    val stock: String,
    val sellPrice: String
)
