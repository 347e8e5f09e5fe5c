/*
 * Sort orders for the change list, each with a display label.
 */
package com.garmenix.project.ui.screens.stocktracker.models

enum class StockTrackerSort(val label: String) {
    NEWEST("Newest first"),
    OLDEST("Oldest first"),
    BIGGEST("Biggest change")
}
