/*
 * Holds one variant's attribute map together with its stock and both prices.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

data class MergeVariantInput(
    val attributes: Map<String, String>,
    val stock: Double,
    val buyingPrice: Double,
    val sellingPrice: Double,
)
