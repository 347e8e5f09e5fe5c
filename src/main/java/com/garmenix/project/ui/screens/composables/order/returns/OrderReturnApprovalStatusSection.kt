/*
 * Shows where a return request that needs approval stands: a coloured status card picked by the
 * panel value, then a read-only recap of the requested lines, reason and refund, then the actions
 * that fit that state. The public composable works out each card's icon, colours and text, either
 * from helper text functions or, for a rejection, by building the text itself, and passes them to
 * the private card composable. It keeps no state of its own; every user choice leaves it only as
 * an OrderReturnAction sent through onAction. A panel other than QUEUED, WAITING or REJECTED shows
 * no card, but the recap and the cancel and close buttons still appear.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.order.returns.utils.ReturnApprovalPanel
import com.garmenix.project.ui.screens.composables.order.returns.utils.approvalQueuedText
import com.garmenix.project.ui.screens.composables.order.returns.utils.approvalWaitingText
import com.garmenix.project.ui.screens.composables.order.returns.utils.dispositionLabel
import com.garmenix.project.ui.screens.composables.order.returns.utils.returnedQuantityLabel
import com.garmenix.project.ui.screens.orders.returns.OrderReturnAction
import com.garmenix.project.ui.theme.OraSemanticColors

/** The awaiting-approval / rejected / queued-offline confirmation cards plus a read-only recap of the request. */
@Composable
internal fun OrderReturnApprovalStatusSection(
    request: ReturnApprovalRequestDomain,
    panel: ReturnApprovalPanel,
    isOnline: Boolean,
    deciderName: String?,
    orderItems: Map<String, OrderItemDomain>,
    colors: OraSemanticColors,
    onAction: (OrderReturnAction) -> Unit
) {
    // The 14dp spacing applies between the card, the section label, each line row, the reason row
    // and the buttons, so a missing card just removes one slot.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        when (panel) {
            ReturnApprovalPanel.QUEUED -> {
                // The queued wording also depends on isOnline, so the same queued request can read
                // differently as connectivity changes.
                val (title, body) = approvalQueuedText(request, isOnline)
                OrderReturnApprovalStatusCard(
                    icon = Icons.Filled.CloudOff,
                    title = title,
                    body = body,
                    background = colors.tile,
                    foreground = colors.text
                )
            }
            ReturnApprovalPanel.WAITING -> {
                val (title, body) = approvalWaitingText(request)
                OrderReturnApprovalStatusCard(
                    icon = Icons.Filled.Schedule,
                    title = title,
                    body = body,
                    background = colors.accentContainer,
                    foreground = colors.text
                )
            }
            // The body joins up to three parts with newlines, and filterNotNull drops any absent
            // part. With no decision note and no decider name, only the fixed sentence remains.
            // With both present, the body has three lines: the quoted note, "<name> · rejected",
            // then the fixed sentence.
            ReturnApprovalPanel.REJECTED -> {
                OrderReturnApprovalStatusCard(
                    icon = Icons.Filled.Cancel,
                    title = "This return wasn't approved",
                    body = listOf(
                        request.decisionNote?.let { "\"$it\"" },
                        deciderName?.let { "$it · rejected" },
                        "Nothing was returned or refunded. Stock is unchanged."
                    ).filterNotNull().joinToString("\n"),
                    background = colors.negativeContainer,
                    foreground = colors.text
                )
            }
            else -> Unit
        }
        // What was asked for, read-only.
        SheetSectionLabel(if (panel == ReturnApprovalPanel.REJECTED) "What you asked for" else "Your request", colors)
        // Each request line becomes one row. The quantity text comes from an orderItems lookup by
        // orderItemId, so the map must be keyed by order item id. The row text reads "<quantity
        // label> ×<Title Cased Name>".
        request.lines.forEach { line ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "${orderItems.returnedQuantityLabel(line.orderItemId, line.quantity)} ×${toTitleCase(line.name)}",
                    color = colors.text,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f)
                )
                // The name text takes all the spare width through weight(1f), so this disposition
                // label stays pinned to the right edge.
                Text(text = dispositionLabel(line.disposition), color = colors.muted, fontSize = 13.sp)
            }
        }
        // The reason has the same weighted layout, leaving the toKsh-formatted refund amount at
        // the right.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = request.reason,
                color = colors.muted,
                fontSize = 13.sp,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = toKsh(request.refundAmount),
                color = colors.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        // A rejected request is already decided, so it only offers Close, which sends
        // DismissApprovalDecision. Every other panel offers to withdraw the request or simply
        // close the form.
        if (panel == ReturnApprovalPanel.REJECTED) {
            SheetPrimaryButton(
                text = "Close",
                enabled = true,
                colors = colors,
                onClick = { onAction(OrderReturnAction.DismissApprovalDecision) },
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            OutlinedButton(
                onClick = { onAction(OrderReturnAction.CancelApprovalRequest) },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Cancel request") }
            // CloseForm only dismisses the sheet; unlike CancelApprovalRequest, it does not act on
            // the pending request.
            SheetTextActions(colors = colors, dismissLabel = "Close", onDismiss = { onAction(OrderReturnAction.CloseForm) })
        }
    }
}

@Composable
private fun OrderReturnApprovalStatusCard(
    icon: ImageVector,
    title: String,
    body: String,
    background: Color,
    foreground: Color
) {
    // The polite live region lets accessibility services announce the card's text when it changes,
    // for example when a waiting request turns into a rejection, without interrupting current
    // speech.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(background, RoundedCornerShape(14.dp))
            .padding(14.dp)
            .semantics { liveRegion = LiveRegionMode.Polite },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The icon is left out of accessibility output; the title and body carry the meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = foreground)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, color = foreground, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // The rejection body can span several lines, and the fixed line height keeps them
            // evenly spaced.
            Text(body, color = foreground, fontSize = 14.sp, lineHeight = 19.sp)
        }
    }
}
