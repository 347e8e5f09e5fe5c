/*
 * Change-list tabs with display labels; each names one change kind except ALL, whose kind is null.
 */
package com.garmenix.project.ui.screens.stocktracker.models

enum class StockTrackerTab(val label: String, val kind: StockChangeKind?) {
    ALL("All", null),
    SALES("Sales", StockChangeKind.SALE),
    RESTOCKS("Restocks", StockChangeKind.RESTOCK),
    CORRECTIONS("Corrections", StockChangeKind.CORRECTION)
}
