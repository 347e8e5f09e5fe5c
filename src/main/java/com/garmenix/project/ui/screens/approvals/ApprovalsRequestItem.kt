/*
 * Renders one return approval request as a bordered card that calls onOpen when tapped anywhere on
 * it. The top row pairs the refund amount and item count with a time label, the middle line names
 * the requester, the order code and the quoted reason, and a wrapping row of pills shows the
 * status. All colours come from the passed OraSemanticColors, and the requester's display name is
 * resolved by the caller rather than looked up here.
 */
package com.garmenix.project.ui.screens.approvals

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.ui.screens.approvals.utils.approvalBlockTag
import com.garmenix.project.ui.screens.approvals.utils.approvalTimeLabel
import com.garmenix.project.ui.screens.composables.common.OraPill
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun ApprovalsRequestItem(
    request: ReturnApprovalRequestDomain,
    requestedByName: String,
    colors: OraSemanticColors,
    onOpen: () -> Unit
) {
    // Modifiers apply from the outside in: the border is drawn at the outer edge, the click area
    // covers the whole card including its padding, and the 14dp padding only insets the content
    // from the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, colors.cardBorder, RoundedCornerShape(14.dp))
            .clickable(role = Role.Button, onClick = onOpen)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // itemCount is a Double, so the singular "item" appears only for exactly 1.0; both 0.5
            // and 2.0 read "items". weight(1f) lets this text take the remaining width, which
            // pushes the time label to the end of the row.
            Text(
                text = "${toKsh(request.refundAmount)} · " +
                    "${formatQuantity(request.itemCount)} ${if (request.itemCount == 1.0) "item" else "items"}",
                modifier = Modifier.weight(1f),
                color = colors.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            // A decided request shows when it was decided; a request with no decidedAt falls back
            // to when it was requested.
            Text(
                text = approvalTimeLabel(
                    request.decidedAt ?: request.requestedAt
                ),
                color = colors.muted,
                fontSize = 13.sp
            )
        }
        // The reason is wrapped in literal double quotes so it reads as the cashier's own words.
        Text(
            text = "$requestedByName · order #${toOrderCode(request.orderId)} · " +
                "\"${request.reason}\"",
            color = colors.muted,
            fontSize = 13.sp
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // There is one branch for each of the five statuses handled here, and each branch adds
            // its own pills.
            when (request.status) {
                ReturnApprovalStatus.PENDING -> {
                    OraPill(
                        text = approvalBlockTag(request.block),
                        foreground = colors.warningText,
                        background = colors.warningContainer
                    )
                    // A pending request shows one pill when only the owner can clear its block,
                    // and a second pill when a manager may also approve it.
                    if (!request.block.ownerOnly) {
                        OraPill(
                            text = "A manager can approve",
                            foreground = colors.accent,
                            background = colors.accentContainer
                        )
                    }
                }

                ReturnApprovalStatus.APPROVED -> {
                    OraPill(
                        text = "Approved",
                        foreground = colors.positive,
                        background = colors.positiveContainer
                    )
                }

                // COMPLETED uses the same positive colours as APPROVED, so only the label tells
                // the two apart.
                ReturnApprovalStatus.COMPLETED -> {
                    OraPill(
                        text = "Approved · recorded",
                        foreground = colors.positive,
                        background = colors.positiveContainer
                    )
                }

                ReturnApprovalStatus.REJECTED -> {
                    OraPill(
                        text = "Rejected",
                        foreground = colors.negative,
                        background = colors.negativeContainer
                    )
                }

                ReturnApprovalStatus.CANCELLED -> {
                    OraPill(
                        text = "Cancelled by cashier",
                        foreground = colors.muted,
                        background = colors.tile
                    )
                }
            }
        }
    }
}
