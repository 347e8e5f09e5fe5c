package com.garmenix.project.ui.screens.stocktracker.utils

import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.OraTableColumn

/**
 * The history-table columns: Date, Product, the signed Change (right-aligned), the Stock
 * Before → After, What (reason, or which detail changed; hence the roomy weight), By, and the
 * narrow action column.
 */
val StockTrackerColumns = listOf(
    OraTableColumn(label = "Date", weight = 1.0f),
    OraTableColumn(label = "Product", weight = 1.4f),
    OraTableColumn(label = "Change", weight = 0.7f, alignEnd = true),
    OraTableColumn(label = "Stock", weight = 1.0f, alignEnd = true),
    OraTableColumn(label = "What", weight = 1.7f),
    OraTableColumn(label = "By", weight = 1.4f),
    OraTableColumn(label = "", weight = 0.35f),
)
