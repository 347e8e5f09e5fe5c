/*
 * Holds the immutable snapshot the Stock Tracker screen draws: loading flag, chosen period and its
 * resolved range, the loaded report, tab, sort, search and filter choices, selection, staff names,
 * busy row ids and a pending event. Both period fields default to the same last-30-days preset,
 * but nothing here keeps them in step if only one is copied. Selection is stored only as an id and
 * is looked up in the report on each read.
 */
package com.garmenix.project.ui.screens.stocktracker

import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerFilters
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerReport
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerSort
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTab
import com.garmenix.project.ui.utils.UiState

/** All state the Stock Tracker screen renders. */
data class StockTrackerUiState(
    val loading: Boolean = true,

    // Period
    val period: PeriodSelection = PeriodPreset.LAST_30_DAYS.selection,
    val resolvedPeriod: ResolvedPeriod = PeriodResolver.resolve(PeriodPreset.LAST_30_DAYS.selection),
    val historyWindowDays: Int? = null,

    val report: StockTrackerReport = StockTrackerReport.Empty,

    // Filter / sort / search
    val tab: StockTrackerTab = StockTrackerTab.ALL,
    val sort: StockTrackerSort = StockTrackerSort.NEWEST,
    val query: String = "",
    val searching: Boolean = false,
    val filters: StockTrackerFilters = StockTrackerFilters(),

    val selectedId: String? = null,

    // Identity
    val userNames: Map<String, String> = emptyMap(),
    val isOwner: Boolean = false,

    val busyIds: Set<String> = emptySet(),
    val event: StockTrackerEvent? = null,
) : UiState {

    /**
     * Searches report.all rather than the in-period rows the list shows, so a selected change can
     * still resolve outside the visible period; it yields null when no id is set or no change in
     * the report has that id.
     */
    val selected: StockChange?
        get() = selectedId?.let { id -> report.all.firstOrNull { it.id == id } }

    /** Resolves a staff name for a user id, falling back to "Staff". */
    fun nameFor(userId: String?): String = userId?.let { userNames[it]?.takeIf(String::isNotBlank) }
        ?: "Staff"
}
