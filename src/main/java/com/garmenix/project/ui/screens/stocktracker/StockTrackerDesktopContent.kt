/*
 * Lays out the desktop stock tracker screen: a top bar with a period picker above a row holding
 * the summary column, the table card and the detail side panel. Every value is read from
 * StockTrackerUiState. Input reaches callbacks.onAction as StockTrackerAction values, except back
 * and locked-period events, which go straight to their own callbacks. Whether state.selected is
 * null decides the layout: with no selection the summary column sits left of the table, and with a
 * selection a side panel opens on the right instead.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.DesktopCard
import com.garmenix.project.ui.screens.composables.common.DesktopSidePanel
import com.garmenix.project.ui.screens.composables.common.DesktopTopBar
import com.garmenix.project.ui.screens.composables.common.PeriodScopeBar
import com.garmenix.project.ui.screens.composables.common.clearFocusOnTap
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.label
import com.garmenix.project.ui.utils.rangeText

@Composable
fun StockTrackerDesktopContent(
    state: StockTrackerUiState,
    callbacks: StockTrackerCallbacks,
) {
    val colors = oraSemanticColors()
    val onAction = callbacks.onAction
    // resolvedPeriod feeds both the subtitle and the picker's today, while the picker's selection
    // is the separate state.period value.
    val resolvedPeriod = state.resolvedPeriod
    val selected = state.selected

    Column(
        modifier = Modifier
            .fillMaxSize()
            .clearFocusOnTap(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        DesktopTopBar(
            title = "Stock tracker",
            subtitle =
                "${resolvedPeriod.label} · ${resolvedPeriod.rangeText}",
            onBack = callbacks.onBack,
        ) {
            // Choosing a period dispatches SetPeriod through onAction, but onLockedPeriod is
            // handed over as is and bypasses the action channel.
            PeriodScopeBar(
                selection = state.period,
                onSelectionChange = { onAction(StockTrackerAction.SetPeriod(it)) },
                historyWindowDays = state.historyWindowDays,
                onLockedPeriod = callbacks.onLockedPeriod,
                modifier = Modifier
                    .width(320.dp)
                    .padding(end = 16.dp),
                today = resolvedPeriod.today,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 32.dp, top = 28.dp, end = 32.dp, bottom = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The summary column is hidden while a change is open in the side panel.
            if (selected == null) {
                // The column has a fixed width and its own scroll state, so long summary content
                // scrolls inside it instead of stretching the row.
                Column(
                    modifier = Modifier
                        .width(360.dp)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    StockTrackerSummaryCard(state, onOpenTile = { onAction(StockTrackerAction.OpenTile(it)) })
                    StockTrackerPendingCard(state, callbacks)
                    StockTrackerReasonBars(state, onAction)
                }
            }

            // weight(1f) gives the table whatever width is left. In a 1400 dp window, 64 dp of row
            // padding leaves 1336 dp. Taking away the 360 dp column and one 20 dp gap leaves 956
            // dp for the table.
            DesktopCard(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                padding = 0.dp,
            ) {
                StockTrackerTable(state, callbacks)
            }

            if (selected != null) {
                // Closing dispatches Select(null), which clears the selection on the next state
                // and brings the summary column back.
                DesktopSidePanel(
                    onClose = { onAction(StockTrackerAction.Select(null)) },
                    modifier = Modifier
                        .width(400.dp)
                        .fillMaxHeight(),
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 22.dp, end = 22.dp, bottom = 22.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // The extra 48 dp end padding narrows only the title block, not the detail
                        // content below it.
                        Column(modifier = Modifier.padding(end = 48.dp)) {
                            SheetTitle(
                                title = selected.productName,
                                subtitle = selected.kind.label,
                                colors = colors,
                            )
                        }

                        // selected is a local val, so the compiler smart-casts it to non-null
                        // inside this branch.
                        StockTrackerDetailContent(selected, state, callbacks)
                    }
                }
            }
        }
    }
}
