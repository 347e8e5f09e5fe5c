/*
 * Draws a card with one horizontal bar for each write-off reason in the report's byReason pairs.
 * Each bar's fill is scaled against the largest quantity. Tapping a row sends two actions in
 * order: first it switches to the corrections tab, then it sets filters holding that reason.
 * Nothing is drawn when there are no reasons.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerFilters
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTab
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun StockTrackerReasonBars(
    state: StockTrackerUiState,
    onAction: (StockTrackerAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = oraSemanticColors()
    val reasons = state.report.writeOff.byReason
    // Returning early skips the whole card, and it also keeps maxOf from throwing on an empty
    // list.
    if (reasons.isEmpty()) return

    // The floor of 1.0 keeps the divisor positive and stops small totals from stretching. For
    // example, quantities 0.4 and 0.2 give maxReason 1.0, so the bars fill 40% and 20% rather than
    // 100% and 50%.
    val maxReason = reasons.maxOf { it.second }.coerceAtLeast(1.0).toFloat()

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = c.card,
        border = BorderStroke(1.dp, c.cardBorder),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = "Written off by reason",
                color = c.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Each entry is destructured as a reason label and a quantity, and rows appear in list
            // order.
            reasons.forEach { (reason, qty) ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(role = Role.Button) {
                            // The tab action is sent before the filter action. The new
                            // StockTrackerFilters sets only reason, so its other fields keep their
                            // constructor defaults.
                            onAction(StockTrackerAction.SelectTab(StockTrackerTab.CORRECTIONS))
                            onAction(StockTrackerAction.SetFilters(StockTrackerFilters(reason = reason)))
                        },
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1f) gives the label all remaining width, which pushes the
                        // quantity text to the right edge. maxLines = 1 keeps each row one line
                        // tall.
                        Text(
                            text = reason,
                            modifier = Modifier.weight(1f),
                            color = c.text,
                            fontSize = 13.sp,
                            maxLines = 1,
                        )
                        Text(
                            text = "${formatQuantity(qty)} ${if (qty == 1.0) "unit" else "units"}",
                            color = c.muted,
                            fontSize = 12.sp,
                            fontFamily = oraMonoFontFamily(),
                        )
                    }
                    // The divider-coloured track spans the full width, and the inner box paints
                    // the filled share on top of it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(6.dp)
                            .background(c.divider, RoundedCornerShape(3.dp)),
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(qty.toFloat() / maxReason)
                                .fillMaxHeight()
                                .background(c.spend, RoundedCornerShape(3.dp)),
                        )
                    }
                }
            }
        }
    }
}
