/*
 * One variant in a merge form, holding its attribute map plus stock and prices as text, with stock
 * defaulting to "0".
 */
package com.garmenix.project.ui.screens.composables.inventory.table

internal data class MergeVariantDraft(
    val attributes: Map<String, String>,
    val stock: String = "0",
    val buyingPrice: String = "",
    val sellingPrice: String = "",
)
