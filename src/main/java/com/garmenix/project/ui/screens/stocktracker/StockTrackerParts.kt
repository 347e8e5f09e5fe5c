/*
 * Three building blocks for the stock tracker screens, each drawn from a StockTrackerUiState and
 * reporting taps outward. The summary card reads state.report for the write-off total and the
 * sizes of four lists, and passes the tapped tile to onOpenTile. The day label is a styled heading
 * for the phone list. The table item wraps StockTrackerTableCells in an OraTableRow that is marked
 * selected when state.selectedId equals its change's id and sends Select with that id on tap.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.composables.common.InsightStatTile
import com.garmenix.project.ui.screens.composables.common.OraTableRow
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTile
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Period write-off and the four tiles (waiting for review, running low, restocked, price changes);
 * a tile tap opens that list through [onOpenTile].
 */
@Composable
fun StockTrackerSummaryCard(state: StockTrackerUiState, onOpenTile: (StockTrackerTile) -> Unit) {
    val colors = oraSemanticColors()
    val report = state.report
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("WRITTEN OFF", color = colors.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(formatCurrency(report.writeOff.value), color = colors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // The line depends on topReason rather than count: count 3 with topReason "Damaged"
            // gives "3 removals · mostly Damaged", and a null reason shows the fallback text.
            Text(
                text = report.writeOff.topReason?.let { "${report.writeOff.count} removals · mostly $it" }
                    ?: "No removals in this period",
                color = colors.muted,
                fontSize = 13.sp,
            )
            // weight(1f) on both tiles splits each row into two equal halves.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The fourth argument is true only when the list is non-empty, here and for
                // Running low; the Restocked and Price changes tiles always pass false.
                InsightStatTile("To review", "${report.pending.size}", "Corrections waiting", report.pending.isNotEmpty(),
                    { onOpenTile(StockTrackerTile.PENDING) }, Modifier.weight(1f))
                // The caption names only the first running-low item, or says "Nothing low" when
                // the list is empty.
                InsightStatTile("Running low", "${report.runningLow.size}", report.runningLow.firstOrNull()?.name ?: "Nothing low",
                    report.runningLow.isNotEmpty(), { onOpenTile(StockTrackerTile.RUNNING_LOW) }, Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                InsightStatTile("Restocked", "${report.restocks.size}", "Restocks in period", false,
                    { onOpenTile(StockTrackerTile.RESTOCKED) }, Modifier.weight(1f))
                InsightStatTile("Price changes", "${report.priceChanges.size}", "Price edits in period", false,
                    { onOpenTile(StockTrackerTile.PRICE_CHANGES) }, Modifier.weight(1f))
            }
        }
    }
}

/** Day heading above the phone list's rows of that day. */
@Composable
fun StockTrackerDayLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 4.dp),
        color = oraSemanticColors().muted,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** One table row; a tap selects the change and opens its details. */
@Composable
fun StockTrackerTableItem(
    rows: List<StockChange>,
    state: StockTrackerUiState,
    onAction: (StockTrackerAction) -> Unit,
    callbacks: StockTrackerCallbacks,
    index: Int,
    change: StockChange,
) {
    // isLast compares against rows.lastIndex, so index must come from the same rows list; an empty
    // list gives -1 and matches no row.
    OraTableRow(
        index = index,
        isLast = index == rows.lastIndex,
        onClick = { onAction(StockTrackerAction.Select(change.id)) },
        selected = state.selectedId == change.id,
    ) {
        // Cells get the whole state and callbacks, not just the change.
        StockTrackerTableCells(change = change, state = state, callbacks = callbacks)
    }
}
