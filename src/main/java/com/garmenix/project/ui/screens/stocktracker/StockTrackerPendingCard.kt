/*
 * Renders a card of stock changes waiting for approval, taken from state.report.pending, and sends
 * every tap back through the supplied callbacks rather than changing state itself. Each row can be
 * tapped to select its change, and owners also get Approve and Reject buttons. Approve is
 * dispatched straight to onAction, while Reject goes to onConfirm. At most five rows are drawn,
 * and a "See all" button opens the pending tile when there are more.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirm
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirmKind
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTile
import com.garmenix.project.ui.screens.stocktracker.utils.changeColor
import com.garmenix.project.ui.screens.stocktracker.utils.changeText
import com.garmenix.project.ui.screens.stocktracker.utils.normalizedReason
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun StockTrackerPendingCard(
    state: StockTrackerUiState,
    callbacks: StockTrackerCallbacks,
    modifier: Modifier = Modifier,
) {
    val colors = oraSemanticColors()
    val pending = state.report.pending
    // Returning before the Surface means an empty pending list emits nothing at all, not an empty
    // card, so no space is taken on screen.
    if (pending.isEmpty()) return
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Column(modifier = Modifier.padding(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 8.dp)) {
            Text(
                "Waiting for approval",
                color = colors.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The same isOwner flag that picks this subtitle also decides further down whether the
            // Approve and Reject buttons appear.
            Text(
                if (state.isOwner) "Stock only changes once you approve" else "The owner needs to approve these",
                color = colors.muted,
                fontSize = 12.sp,
                modifier = Modifier.padding(bottom = 6.dp),
            )

            // Only the first five changes get rows. For example, with 8 pending, rows 1 to 5 show
            // and the bottom button reads "See all 8". The divider comes before each row, so one
            // sits under the header and none follows the last row.
            pending.take(5).forEach { change ->
                HorizontalDivider(color = colors.divider, thickness = 0.5.dp)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(role = Role.Button) {
                            // Tapping the row area sends Select with this change's id, which is
                            // the same id the owner buttons below use.
                            callbacks.onAction(StockTrackerAction.Select(change.id))
                        }
                        .padding(vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Weight 1f gives the product name whatever width is left, so the change
                        // text always keeps its place at the end of the row. The name is limited
                        // to one line.
                        Text(
                            change.productName,
                            color = colors.text,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            modifier = Modifier.weight(1f),
                        )
                        // Both the text and its color come from the change through the utils
                        // extensions, and the mono font keeps the digits aligned from row to row.
                        Text(
                            change.changeText(),
                            color = change.changeColor(colors),
                            fontSize = 14.sp,
                            fontFamily = oraMonoFontFamily(),
                        )
                    }
                    // The reason is passed through normalizedReason and joined with the display
                    // name that state resolves for byUserId.
                    Text(
                        "${normalizedReason(change.reason)} · ${state.nameFor(change.byUserId)}",
                        color = colors.muted,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                    if (state.isOwner) {
                        // Busy is worked out per change, so only this change's buttons are
                        // disabled while its id is in busyIds, and the other rows stay usable.
                        val busy = change.id in state.busyIds
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            TextButton(
                                onClick = { callbacks.onAction(StockTrackerAction.Approve(change.id)) },
                                enabled = !busy,
                            ) {
                                Text(
                                    "Approve",
                                    color = colors.positive,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                            // Reject does not act directly. It wraps the change in a
                            // StockTrackerConfirm of kind REJECT for onConfirm, whereas Approve is
                            // dispatched at once.
                            TextButton(
                                onClick = { callbacks.onConfirm(StockTrackerConfirm(change, StockTrackerConfirmKind.REJECT)) },
                                enabled = !busy,
                            ) {
                                Text(
                                    "Reject",
                                    color = colors.negative,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                }
            }

            // The check uses the full pending size, not the five rows shown, so exactly five
            // pending shows no button. This button is shown to owners and non-owners alike.
            if (pending.size > 5) {
                TextButton(
                    onClick = { callbacks.onAction(StockTrackerAction.OpenTile(StockTrackerTile.PENDING)) },
                ) {
                    Text(
                        "See all ${pending.size}",
                        color = colors.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
