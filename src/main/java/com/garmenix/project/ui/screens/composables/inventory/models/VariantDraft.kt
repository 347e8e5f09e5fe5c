/*
 * Holds one variant's attribute values with its stock and prices as text; stock defaults to "0".
 */
package com.garmenix.project.ui.screens.composables.inventory.models

data class VariantDraft(
    val attributes: Map<String, String>,
    val stock: String = "0",
    val buyingPrice: String = "",
    val sellingPrice: String = ""
)
