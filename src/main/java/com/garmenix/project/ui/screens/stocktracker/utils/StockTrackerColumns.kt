package com.garmenix.project.ui.screens.stocktracker.utils

import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.OraTableColumn

/**
 * The history-table columns: Date, Product, the signed Change (right-aligned), the Stock
 * Before → After, What (reason, or which detail changed; hence the roomy weight), By, and the
 * narrow action column.
 */
val StockTrackerColumns = listOf(
    OraTableColumn(header = "Date", weight = 1.0f, noWrap = true),
    OraTableColumn(header = "Product", weight = 1.4f),
    OraTableColumn(header = "Change", weight = 0.7f, alignEnd = true, noWrap = true),
    OraTableColumn(header = "Stock", weight = 1.0f, alignEnd = true, gapBefore = 20.dp),
    OraTableColumn(header = "What", weight = 1.7f),
    OraTableColumn(header = "By", weight = 1.4f),
    OraTableColumn(header = "", weight = 0.35f),
)
