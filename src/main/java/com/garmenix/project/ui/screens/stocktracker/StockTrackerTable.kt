/*
 * Renders the stock tracker's table area inside a column: a tab strip with per-tab counts, a
 * toolbar with the change total, search, filters and export, then filter chips and a lazy list
 * with a sticky sortable header, the rows, and an empty or footer item. Search, tab, sort and
 * filter input become StockTrackerAction values sent through callbacks.onAction, and export calls
 * callbacks.onExport directly. The only local state is whether the search bar is expanded.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.common.ExportButton
import com.garmenix.project.ui.screens.composables.common.OraTableEmpty
import com.garmenix.project.ui.screens.composables.common.OraTableFooter
import com.garmenix.project.ui.screens.composables.common.OraTableHeader
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.composables.common.SegmentedTabStrip
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerSort
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTab
import com.garmenix.project.ui.screens.stocktracker.utils.countFor
import com.garmenix.project.ui.screens.stocktracker.utils.StockTrackerColumns
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun ColumnScope.StockTrackerTable(
    state: StockTrackerUiState,
    callbacks: StockTrackerCallbacks,
) {
    val colors = oraSemanticColors()
    val onAction = callbacks.onAction
    // Rows are the visible entries and total is the current tab's count; the footer compares the
    // two to show when entries are hidden.
    val rows = state.visibleChanges()
    val total = state.tabTotal()
    // Held with remember, not rememberSaveable, so it survives recomposition but resets on
    // configuration change.
    var searchExpanded by remember { mutableStateOf(false) }

    SegmentedTabStrip(
        options = StockTrackerTab.entries,
        selected = state.tab,
        label = remember(state) { { t: StockTrackerTab -> "${t.label} ${state.report.inPeriod.countFor(t)}" } },
        onSelect = remember(onAction) { { t: StockTrackerTab -> onAction(StockTrackerAction.SelectTab(t)) } },
        modifier = Modifier.padding(start = 14.dp, top = 14.dp, end = 14.dp),
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 18.dp, top = 12.dp, end = 14.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "$total ${if (total == 1) "change" else "changes"}",
            modifier = Modifier.weight(1f),
            color = colors.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
        CollapsibleSearchBarComponent(
            expanded = searchExpanded || state.query.isNotEmpty(),
            onExpandedChange = remember { { expanded: Boolean -> searchExpanded = expanded } },
            query = state.query,
            onQueryChange = remember(onAction) { { q: String -> onAction(StockTrackerAction.SetQuery(q)) } },
            expandedWidth = 220.dp,
            placeholder = "Product, person or reason",
            contentDescription = "Search stock changes",
        )
        StockTrackerFiltersButton(state = state, onAction = onAction)
        ExportButton(onClick = callbacks.onExport, height = 40.dp)
    }

    StockTrackerFilterChips(
        state = state,
        onAction = onAction,
        modifier = Modifier.padding(start = 18.dp, top = 0.dp, end = 14.dp, bottom = 8.dp),
    )

    LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
        stickyHeader(key = "header") {
            // Newest and oldest share the date column; biggest sorts by the amount column
            val sortIndex = when (state.sort) {
                StockTrackerSort.NEWEST, StockTrackerSort.OLDEST -> 0
                StockTrackerSort.BIGGEST -> 2
            }
            OraTableHeader(
                columns = StockTrackerColumns,
                sortIndex = sortIndex,
                ascending = state.sort == StockTrackerSort.OLDEST,
                onSort = remember(state, onAction) {
                    { i: Int ->
                        when (i) {
                            // Toggles the date sort: NEWEST goes to OLDEST, while OLDEST or
                            // BIGGEST goes to NEWEST.
                            0 -> onAction(
                                StockTrackerAction.SetSort(
                                    if (state.sort == StockTrackerSort.NEWEST) StockTrackerSort.OLDEST else StockTrackerSort.NEWEST,
                                ),
                            )

                            // The amount column always selects BIGGEST; taps on any other column
                            // index do nothing.
                            2 -> onAction(StockTrackerAction.SetSort(StockTrackerSort.BIGGEST))
                        }
                    }
                },
            )
        }

        // The empty item sits below the sticky header, and total is passed so the message can
        // depend on the tab's count.
        if (rows.isEmpty()) {
            item(key = "empty") {
                OraTableEmpty(
                    text = state.emptyText(total),
                )
            }
        }

        // Keys on change id so rows keep identity when the sort changes; ids must be unique within
        // rows, since LazyColumn rejects duplicate keys.
        itemsIndexed(rows, key = { _, c -> c.id }) { index, change ->
            StockTrackerTableItem(rows, state, onAction, callbacks, index, change)
        }

        if (rows.isNotEmpty()) {
            item(key = "footer") {
                // For example, 3 of 10 rows gives "Showing 3 of 10", and 1 of 1 gives "Showing 1
                // entry".
                OraTableFooter(
                    text = if (rows.size == total) {
                        "Showing ${rows.size} ${if (rows.size == 1) "entry" else "entries"}"
                    } else {
                        "Showing ${rows.size} of $total"
                    },
                )
            }
        }
    }
}
