/*
 * Holds one item card's bulk-edit data: text and parsed numbers per field, invalid fields, change
 * and error flags, and a subtitle.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit.models

data class CategoryBulkItemCardState(
        val values: Map<CategoryBulkEditableField, String>,
        val parsedValues: Map<CategoryBulkEditableField, Double>,
        val invalidFields: Set<CategoryBulkEditableField>,
        val isChanged: Boolean,
        val hasError: Boolean,
        val subtitle: String
)
