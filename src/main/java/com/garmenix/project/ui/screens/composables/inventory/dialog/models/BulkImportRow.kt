/*
 * Holds one import row's cell strings plus an optional error message, which defaults to null.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.models

data class BulkImportRow(
    val cells: List<String>,
    val error: String? = null,
)
