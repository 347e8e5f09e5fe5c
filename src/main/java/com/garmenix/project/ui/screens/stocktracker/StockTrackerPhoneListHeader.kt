/*
 * Draws the top of the stock tracker list on phones as one card: a tab strip, a right-aligned row
 * with the filter button and sort dropdown, the filter chips, and a full-width divider. It keeps
 * no state of its own. It reads the selected tab, sort and per-tab counts from the given
 * StockTrackerUiState, and every user choice goes back up as a StockTrackerAction through
 * onAction, so the selection only changes once the caller feeds back a new state.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.common.DropdownSelect
import com.garmenix.project.ui.screens.composables.common.SegmentedTabStrip
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerSort
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTab
import com.garmenix.project.ui.screens.stocktracker.utils.countFor
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Stateless. The shown pieces are redrawn from whatever state the caller passes, so tab and sort
 * highlights follow that state rather than the last tap.
 */
@Composable
fun StockTrackerPhoneListHeader(
    state: StockTrackerUiState,
    onAction: (StockTrackerAction) -> Unit,
) {
    // Reads the theme's semantic colours once, so the card and the divider take their colours from
    // the same theme lookup.
    val semantic =
        oraSemanticColors()
    // The two positional radii set only the top-start and top-end corners, and the bottom corners
    // stay square at zero. This lets the header sit flush against the list below it.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape =
            RoundedCornerShape(
                24.dp,
                24.dp,
            ),
        color = semantic.card,
    ) {
        // The outer Column has no padding, so the divider at its end spans the card's full width
        // while the content above stays inset.
        Column {
            Column(
                modifier =
                    Modifier.padding(
                        start =
                            12.dp,
                        end = 12.dp,
                        top = 12.dp,
                        bottom =
                            10.dp,
                    ),
                verticalArrangement =
                    Arrangement.spacedBy(
                        10.dp,
                    ),
            ) {
                // Each tab's label adds that tab's in-period count from countFor. For example, a
                // count of 3 shows the tab's label followed by " 3". The counts are recomputed on
                // every recomposition.
                SegmentedTabStrip(
                    options =
                        StockTrackerTab.entries,
                    selected =
                        state.tab,
                    label = { tab ->
                        "${tab.label} ${state.report.inPeriod.countFor(tab)}"
                    },
                    onSelect = {
                        onAction(
                            StockTrackerAction.SelectTab(
                                it,
                            ),
                        )
                    },
                    fontSize =
                        10.5.sp,
                )
                // The extra 4.dp here and on the chips below insets them to 16.dp from the card
                // edge, against 12.dp for the tab strip.
                Row(
                    modifier =
                        Modifier.padding(
                            horizontal =
                                4.dp,
                        ),
                    horizontalArrangement =
                        Arrangement.spacedBy(
                            8.dp,
                        ),
                    verticalAlignment =
                        Alignment.CenterVertically,
                ) {
                    // The weighted Spacer takes all the spare width, which pushes the filter
                    // button and sort dropdown to the end of the row. The 8.dp spacing also
                    // applies between it and the button.
                    Spacer(
                        modifier =
                            Modifier.weight(
                                1f,
                            ),
                    )
                    StockTrackerFiltersButton(
                        state =
                            state,
                        onAction =
                            onAction,
                    )
                    // The closed dropdown shows the current sort's label. Picking an option only
                    // sends SetSort, and the label changes once the new state arrives.
                    DropdownSelect(
                        label =
                            state.sort
                                .label,
                        options =
                            StockTrackerSort.entries,
                        selected =
                            state.sort,
                        optionLabel = { it.label },
                        onSelect = {
                            onAction(
                                StockTrackerAction.SetSort(
                                    it,
                                ),
                            )
                        },
                        sectionLabel =
                            "Sort by",
                    )
                }
                // The chips get the same state and callback as the filter button.
                StockTrackerFilterChips(
                    state =
                        state,
                    onAction =
                        onAction,
                    modifier =
                        Modifier.padding(
                            horizontal =
                                4.dp,
                        ),
                )
            }
            // The hairline divider separates the header card from the list content beneath it.
            HorizontalDivider(
                color =
                    semantic.divider,
                thickness =
                    0.5.dp,
            )
        }
    }
}
