/*
 * Sums up a pending bulk quantity edit: changes per item, items flagged invalid, and the total
 * quantity delta.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit.models

import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange

data class CategoryBulkEditorPreview(
    val changes: List<CategoryBulkQuantityChange>,
    val invalidItems: List<String>,
    val totalQuantityDelta: Double
)
