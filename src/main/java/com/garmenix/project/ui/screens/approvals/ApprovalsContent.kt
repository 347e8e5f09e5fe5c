/*
 * Renders the approvals screen as a column capped in width, with a header, a two-tab strip and a
 * lazy list whose contents switch on the selected tab. All data comes from the ApprovalsUiState
 * passed in. Each gesture becomes an ApprovalsAction sent through the single onAction callback, so
 * the screen keeps no state of its own. Pending and decided rows share one row composable, which
 * opens a request by id. When state.selected is non-null, a detail sheet is drawn on top of the
 * list. Stock corrections appear only as a count row that opens them elsewhere.
 */
package com.garmenix.project.ui.screens.approvals

import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.SegmentedTabStrip
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraSemanticColors

/** Pending requests awaiting the signed-in reviewer and already decided ones, split into tabs. */
@Composable
fun ApprovalsContent(
    state: ApprovalsUiState,
    onAction: (ApprovalsAction) -> Unit,
    onBack: () -> Unit,
) {
    // Colors are read once here and passed down to every child, so the rows do not each look them
    // up.
    val colors = oraSemanticColors()

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // The outer Box centers this column, so on screens wider than 720dp the content stays in
        // the middle instead of stretching across the whole width.
        Column(Modifier.widthIn(max = 720.dp).fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                BackButton(onClick = onBack)
                Text(
                    "Approvals",
                    color = colors.text,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            SegmentedTabStrip(
                options = ApprovalsTab.entries,
                selected = state.tab,
                label = {
                    when (it) {
                        // The pending count adds returns and stock corrections together, even
                        // though stock corrections get only one summary row. For example, 3
                        // returns and 2 corrections show "Pending (5)".
                        ApprovalsTab.PENDING -> "Pending (${state.pending.size + state.stockPendingCount})"
                        ApprovalsTab.DECIDED -> "Decided"
                    }
                },
                onSelect = { onAction(ApprovalsAction.SelectTab(it)) },
                modifier = Modifier.padding(horizontal = 16.dp),
            )

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                when (state.tab) {
                    ApprovalsTab.PENDING -> {
                        item {
                            SheetSectionLabel("Returns", colors)
                        }
                        // The empty message sits under the Returns label. items() emits nothing
                        // for an empty list, so either this message or the rows appear, never
                        // both.
                        if (state.pending.isEmpty()) {
                            item {
                                ApprovalsEmptyItem("No returns are waiting for you.", colors)
                            }
                        }
                        // Keying by id lets the LazyColumn keep each row's identity when the list
                        // changes. Ids must be unique within the list, because Compose rejects
                        // duplicate keys at runtime.
                        items(state.pending, key = { it.id }) { item ->
                            ApprovalsReturnItem(item, state, colors, onAction)
                        }
                        // The whole stock section, label included, is hidden when the count is
                        // zero or less.
                        if (state.stockPendingCount > 0) {
                            item {
                                SheetSectionLabel(
                                    "Stock corrections",
                                    colors,
                                    modifier = Modifier.padding(top = 8.dp),
                                )
                            }
                            item {
                                ApprovalsStockCorrectionsItem(
                                    count = state.stockPendingCount,
                                    colors = colors,
                                    onOpen = { onAction(ApprovalsAction.OpenStockCorrections) },
                                )
                            }
                        }
                    }
                    ApprovalsTab.DECIDED -> {
                        if (state.decided.isEmpty()) {
                            item {
                                ApprovalsEmptyItem(
                                    "Returns you or others decided show up here.",
                                    colors,
                                )
                            }
                        }
                        // Unlike the pending tab, the decided list has no section label above its
                        // rows.
                        items(state.decided, key = { it.id }) { item ->
                            ApprovalsReturnItem(item, state, colors, onAction)
                        }
                    }
                }
            }
        }
    }

    // This comes after the Box, so the sheet is layered above the list. canDecide is true only
    // while the selected id is still in pending. A request opened from the decided tab, or one
    // that leaves pending while open, therefore shows with canDecide false.
    state.selected?.let { item ->
        ApprovalDetailSheet(
            request = item,
            state = state,
            canDecide = state.pending.any { it.id == item.id },
            colors = colors,
            onAction = onAction,
        )
    }
}

@Composable
fun ApprovalsStockCorrectionsItem(
    count: Int,
    colors: OraSemanticColors,
    onOpen: () -> Unit,
) {
    // The border comes before clickable, which comes before padding, so the tap area and ripple
    // cover the whole bordered box, padding included.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .border(1.dp, colors.cardBorder, RoundedCornerShape(14.dp))
            .clickable(role = Role.Button, onClick = onOpen)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            "$count pending",
            color = colors.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The weight takes up the remaining width and pushes the arrow icon to the end edge.
        Text(
            " · in Stock Tracker",
            modifier = Modifier.weight(1f),
            color = colors.muted,
            fontSize = 14.sp,
        )
        // The icon has no description because the texts and the Button role already describe the
        // row to accessibility services.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = colors.muted,
        )
    }
}

@Composable
fun ApprovalsEmptyItem(text: String, colors: OraSemanticColors) {
    // Serves as the empty state of both tabs; only the message differs.
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        color = colors.muted,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
    )
}

/** One request row of either list; tapping it opens the request's detail sheet. */
@Composable
private fun ApprovalsReturnItem(
    request: ReturnApprovalRequestDomain,
    state: ApprovalsUiState,
    colors: OraSemanticColors,
    onAction: (ApprovalsAction) -> Unit,
) {
    // When requestedBy has no entry in userNames, for example before names have loaded, the row
    // shows "Staff" instead.
    ApprovalsRequestItem(
        request = request,
        requestedByName = state.userNames[request.requestedBy] ?: "Staff",
        colors = colors,
        onOpen = { onAction(ApprovalsAction.OpenRequest(request.id)) },
    )
}
