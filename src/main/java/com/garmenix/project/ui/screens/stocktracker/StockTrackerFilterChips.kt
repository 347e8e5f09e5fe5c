/*
 * Shows a wrapping row of pills, one for each active stock-tracker filter; tapping a pill sends a
 * SetFilters action that drops just that filter, and nothing is drawn when no filter is set.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill

@Composable
fun StockTrackerFilterChips(
    state: StockTrackerUiState,
    onAction: (StockTrackerAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    val f = state.filters
    // Each active filter becomes a chip paired with the filters left once it is cleared.
    val chips = buildList {
        f.kind?.let { add(it.label to f.copy(kind = null)) }
        // The person chip shows the name from state.nameFor, not the raw id.
        f.personId?.let { add(state.nameFor(it) to f.copy(personId = null)) }
        f.reason?.let { add(it to f.copy(reason = null)) }
        f.status?.let { add(it.label to f.copy(status = null)) }
        // Running-low is a boolean, so it makes a chip only when true, and clearing it sets it to
        // false.
        if (f.runningLowOnly) add("Running low" to f.copy(runningLowOnly = false))
    }
    if (chips.isEmpty()) return

    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        chips.forEach { (label, newFilters) ->
            val clear = remember(onAction, newFilters) {
                { onAction(StockTrackerAction.SetFilters(newFilters)) }
            }
            // One lambda serves both onClick and onClearActive, so either gesture clears the
            // filter.
            DropdownFilterPill(
                label = label,
                onClick = clear,
                emphasizeLabel = true,
                onClearActive = clear,
            )
        }
    }
}
