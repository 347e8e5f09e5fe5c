/*
 * Holds the header names, the data rows as lists of cells, and a flag for whether a header was
 * present.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.models

data class BulkParsedInput(
    val headers: List<String>,
    val dataRows: List<List<String>>,
    val hasHeader: Boolean,
)
