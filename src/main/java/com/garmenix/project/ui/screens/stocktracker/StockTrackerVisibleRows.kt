package com.garmenix.project.ui.screens.stocktracker

import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.utils.visibleFor

/**
 * The rows the current sort + tab + search + filter state shows.
 */
internal fun StockTrackerUiState.visibleChanges(): List<StockChange> =
    report.inPeriod.visibleFor(
        tab = tab,
        filters = filters,
        query = query,
        sort = sort,
        products = report.products,
    ) { uid -> nameFor(uid) }

/** Total rows behind the active tab, before search/filters apply. */
internal fun StockTrackerUiState.tabTotal(): Int =
    report.inPeriod.count { tab.kind == null || it.kind == tab.kind }

/** The empty-state copy for a list that came back empty. */
internal fun StockTrackerUiState.emptyText(total: Int): String =
    if (total > 0) "No matches." else "No stock changes in this period."
