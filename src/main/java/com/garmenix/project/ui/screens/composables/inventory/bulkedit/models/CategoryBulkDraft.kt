/*
 * Holds one text value for each bulk-editable field, and each starts as an empty string.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit.models

data class CategoryBulkDraft(
    val quantity: String = "",
    val buyingPrice: String = "",
    val sellingPrice: String = "",
    val cost: String = "",
    val wholesalePrice: String = "",
    val resellerPrice: String = ""
)
