/*
 * Defines the closed set of inputs the stock tracker screen dispatches as UiAction values. Because
 * the interface is sealed, a when expression over StockTrackerAction has to cover every subtype
 * here. Adding an action therefore breaks each such when until it handles the new case.
 */
package com.garmenix.project.ui.screens.stocktracker

import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerFilters
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerSort
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTab
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTile
import com.garmenix.project.ui.utils.UiAction

sealed interface StockTrackerAction : UiAction {
    data class Start(val businessId: String) : StockTrackerAction

    /**
     * userNames and isOwner travel in one action, so both values are delivered together rather
     * than in separate dispatches.
     */
    data class SetPeople(
        val userNames: Map<String, String>,
        val isOwner: Boolean,
    ) : StockTrackerAction

    data class SetPeriod(val period: PeriodSelection) : StockTrackerAction

    data class SelectTab(val tab: StockTrackerTab) : StockTrackerAction
    data class SetSort(val sort: StockTrackerSort) : StockTrackerAction
    data class SetQuery(val query: String) : StockTrackerAction
    data class SetSearching(val searching: Boolean) : StockTrackerAction
    data class SetFilters(val filters: StockTrackerFilters) : StockTrackerAction

    data class OpenTile(val tile: StockTrackerTile) : StockTrackerAction

    /** Select a change, or clear the selection with null. */
    data class Select(val changeId: String?) : StockTrackerAction

    /**
     * Approve, Reject and Revert each name their change by a non-null id, unlike Select, which
     * accepts null.
     */
    data class Approve(val changeId: String) : StockTrackerAction

    /** Reject — no stock change. */
    data class Reject(val changeId: String) : StockTrackerAction

    /** Put an approved change's stock back and mark it reverted. */
    data class Revert(val changeId: String) : StockTrackerAction

    /**
     * As a data object with no payload, every ConsumeEvent is equal and one shared instance serves
     * all dispatches.
     */
    data object ConsumeEvent : StockTrackerAction
}
