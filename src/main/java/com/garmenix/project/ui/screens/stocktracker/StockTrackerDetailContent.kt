/*
 * Renders the detail view for one stock change: a headline with the quantity, a label/value table
 * of facts, owner-gated decision and revert buttons, and a tappable list of other changes to the
 * same product. Everything is read from the given StockChange and StockTrackerUiState, and nothing
 * is changed here. User intents leave through the callbacks: approve and select go straight to
 * onAction, while reject and revert go to onConfirm first. While the change's id is in busyIds,
 * the approve, reject and revert buttons are disabled.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeKind
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeStatus
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirm
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerConfirmKind
import com.garmenix.project.ui.screens.stocktracker.utils.canDecide
import com.garmenix.project.ui.screens.stocktracker.utils.canRevert
import com.garmenix.project.ui.screens.stocktracker.utils.changeColor
import com.garmenix.project.ui.screens.stocktracker.utils.changeText
import com.garmenix.project.ui.screens.stocktracker.utils.dayText
import com.garmenix.project.ui.screens.stocktracker.utils.isStruck
import com.garmenix.project.ui.screens.stocktracker.utils.localAt
import com.garmenix.project.ui.screens.stocktracker.utils.timeText
import com.garmenix.project.ui.screens.stocktracker.utils.whatText
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

import kotlin.math.abs

import kotlinx.datetime.TimeZone

@Composable
internal fun StockTrackerDetailContent(
    change: StockChange,
    state: StockTrackerUiState,
    callbacks: StockTrackerCallbacks,
) {
    val c = oraSemanticColors()
    // The zone is read from the system default on every composition, and each local date is
    // compared against resolvedPeriod.today by dayText.
    val zone = TimeZone.currentSystemDefault()
    val today = state.resolvedPeriod.today
    val local = change.localAt(zone)
    val busy = state.busyIds.contains(change.id)
    // Falls back to 0.0 when the product is not in the report, so "Worth at cost" shows a zero
    // amount rather than being hidden.
    val cost = state.report.products[change.productId]?.buyingPrice ?: 0.0

    // Facts keep a fixed order: Stock, When, By, Reason, then Worth at cost. Stock appears only
    // when both before and after counts are present.
    val facts = buildList {
        if (change.before != null && change.after != null) {
            // A rejected change still shows its counts, with "(not applied)" appended.
            add("Stock" to "${change.before} → ${change.after}" +
                if (change.status == StockChangeStatus.REJECTED) " (not applied)" else "")
        }
        // When localAt returns null, dayText receives a null date and the time part shows a dash.
        add("When" to "${dayText(local?.date, today)}, ${local?.timeText() ?: "—"}")
        add("By" to buildString {
            append(state.nameFor(change.byUserId))
            // The decider part is added only when decidedById is set. Any status other than
            // REJECTED is worded "approved".
            change.decidedById?.let {
                append(" · ${if (change.status == StockChangeStatus.REJECTED) "rejected" else "approved"} by ${state.nameFor(it)}")
            }
        })
        // The reason is left out for SALE changes even when one is present.
        if (change.kind != StockChangeKind.SALE) change.reason?.let { add("Reason" to it) }
        // The sign is flipped so removals read as a positive worth. For example, change -3.0 with
        // cost 12.5 gives -(-3.0) * 12.5 = 37.5. A null change gives 0.
        if (change.removesStock) add("Worth at cost" to formatCurrency(-(change.change ?: 0.0) * cost))
    }
    // Takes the first five matches in the order of report.all, with no sorting here, and excludes
    // the change being shown.
    val history = state.report.all
        .filter { it.productId == change.productId && it.id != change.id }
        .take(5)

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StockTrackerTypeIcon(change.kind)
            // "unit" is singular only when the absolute change is exactly 1.0, so -1.0 reads
            // "unit" while 2.0 or 0.5 read "units". A null change falls back to whatText with no
            // unit word.
            Text(
                text = change.change?.let {
                    "${change.changeText()} ${if (abs(it) == 1.0) "unit" else "units"}"
                } ?: change.whatText(),
                modifier = Modifier.weight(1f),
                color = change.changeColor(c),
                fontSize = 22.sp,
                fontFamily = oraMonoFontFamily(),
                textDecoration = if (change.isStruck()) TextDecoration.LineThrough else null,
            )
            // The status pill is drawn only when the change has a status.
            change.status?.let { StockTrackerStatusPill(it) }
        }

        Column {
            // Each row is preceded by a divider, and label and value split the width 40/60.
            facts.forEach { (label, value) ->
                HorizontalDivider(thickness = 0.5.dp, color = c.divider)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                ) {
                    Text(
                        text = label,
                        modifier = Modifier.weight(0.40f),
                        color = c.muted,
                        fontSize = 13.sp,
                    )
                    Text(
                        text = value,
                        modifier = Modifier.weight(0.60f),
                        color = c.text,
                        fontSize = 13.sp,
                    )
                }
            }
        }

        // This note depends only on PENDING status and non-ownership, separately from canDecide.
        if (change.status == StockChangeStatus.PENDING && !state.isOwner) {
            SheetNote(
                text = "Only the owner can approve or reject this change.",
                containerColor = c.warningContainer,
                textColor = c.warningText,
            )
        }

        if (change.canDecide(state.isOwner)) {
            // Approve dispatches at once, with no confirmation, and its label switches to
            // "Approving…" while busy.
            SheetPrimaryButton(
                text = if (busy) "Approving…" else "Approve",
                enabled = !busy,
                colors = c,
                onClick = { callbacks.onAction(StockTrackerAction.Approve(change.id)) },
            )
            // Reject is routed through onConfirm with REJECT, so it only sends a
            // StockTrackerConfirm and does not act here.
            OutlinedButton(
                onClick = {
                    callbacks.onConfirm(StockTrackerConfirm(change, StockTrackerConfirmKind.REJECT))
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) {
                Text("Reject", color = c.negative, fontWeight = FontWeight.SemiBold)
            }
        }

        // canRevert gets OraClock.now() at composition time. Whether the button is visible
        // reflects the time of the last recomposition, not the time of the click.
        if (change.canRevert(state.isOwner, OraClock.now())) {
            OutlinedButton(
                onClick = {
                    callbacks.onConfirm(StockTrackerConfirm(change, StockTrackerConfirmKind.REVERT))
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) {
                Text("Revert correction", color = c.negative, fontWeight = FontWeight.SemiBold)
            }
        }

        // Shown only when a handler is supplied. Unlike the decision buttons, it is not disabled
        // by busy.
        callbacks.onOpenInventory?.let { open ->
            OutlinedButton(
                onClick = { open(change.productId) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Open in Inventory", color = c.text, fontWeight = FontWeight.SemiBold)
            }
        }

        if (history.isNotEmpty()) {
            Column {
                Text(
                    text = "EARLIER CHANGES TO THIS PRODUCT",
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = c.muted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.06.em,
                )
                history.forEach { earlier ->
                    val at = earlier.localAt(zone)
                    HorizontalDivider(thickness = 0.5.dp, color = c.divider)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(role = Role.Button) {
                                // Tapping an earlier row sends Select with that change's id
                                // through the same onAction channel as Approve.
                                callbacks.onAction(StockTrackerAction.Select(earlier.id))
                            }
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = earlier.whatText(),
                                color = c.text,
                                fontSize = 13.sp,
                                maxLines = 1,
                            )
                            Text(
                                text = "${dayText(at?.date, today)} ${at?.timeText() ?: ""}",
                                color = c.muted,
                                fontSize = 12.sp,
                            )
                        }
                        // The trailing amount uses changeText and its color but, unlike the
                        // headline, adds no unit word and no strike-through.
                        Text(
                            text = earlier.changeText(),
                            color = earlier.changeColor(c),
                            fontSize = 13.sp,
                            fontFamily = oraMonoFontFamily(),
                        )
                    }
                }
            }
        }
    }
}
