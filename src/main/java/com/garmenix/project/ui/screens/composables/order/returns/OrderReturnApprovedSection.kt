/*
 * Renders the read-only summary of an approved return request: a banner naming the approver and
 * quoting any decision note, one row per line being returned with its disposition, a footnote when
 * the approver changed any disposition, and a lock notice. The disposition changes are computed
 * once from the request by ReturnApprovalRequestRules.changes. They are then matched to each
 * returned line by orderItemId. The orderItems map is used only to build each row's quantity
 * label. Nothing is remembered between recompositions, so the output depends only on the
 * parameters.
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.ReturnApprovalLineDomain
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.utils.ReturnApprovalRequestRules
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.composables.order.returns.utils.dispositionLabel
import com.garmenix.project.ui.screens.composables.order.returns.utils.returnedQuantityLabel
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun OrderReturnApprovedSection(
    request: ReturnApprovalRequestDomain,
    deciderName: String?,
    orderItems: Map<String, OrderItemDomain>,
    colors: OraSemanticColors,
) {
    // Computed once per composition and used twice, both for the per-row lookup and for deciding
    // whether the footnote appears.
    val adjustments = ReturnApprovalRequestRules.changes(request)

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Approved banner
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.positiveContainer, RoundedCornerShape(14.dp))
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The content description is null because the banner text beside the icon already
            // carries the meaning.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = colors.positive,
                modifier = Modifier.size(22.dp),
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A null deciderName falls back to the bare word "Approved"; a non-null name is
                // shown after "Approved by".
                Text(
                    text = deciderName?.let { "Approved by $it" } ?: "Approved",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.text,
                )
                // The note row exists only when decisionNote is non-null, and the text is wrapped
                // in literal double quotes.
                request.decisionNote?.let { note ->
                    Text(
                        text = "\"$note\"",
                        fontSize = 14.sp,
                        color = colors.text,
                        lineHeight = 19.sp,
                    )
                }
            }
        }

        // What's coming back
        SheetSectionLabel(text = "What's coming back", colors = colors)

        // Rows follow the order of linesToReturn. Each row does a linear scan of adjustments, and
        // if several changes share an orderItemId only the first is shown.
        request.linesToReturn.forEach { line: ReturnApprovalLineDomain ->
            val adj = adjustments.firstOrNull { it.orderItemId == line.orderItemId }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The quantity label comes from the orderItems lookup plus the line's own
                // quantity, followed by "×" and the title-cased name. The weight of 1f lets this
                // text take the leftover width, which pushes the disposition labels to the row's
                // end.
                Text(
                    text = "${orderItems.returnedQuantityLabel(line.orderItemId, line.quantity)} ×${line.name.toTitleCase()}",
                    fontSize = 14.sp,
                    color = colors.text,
                    modifier = Modifier.weight(1f),
                )
                // When a change exists, its from value is shown struck through and its to value in
                // warning colours, and line.disposition itself is not displayed.
                if (adj != null) {
                    // Disposition was adjusted by the approver
                    Text(
                        text = dispositionLabel(adj.from),
                        fontSize = 13.sp,
                        color = colors.muted,
                        textDecoration = TextDecoration.LineThrough,
                    )
                    Text(
                        text = dispositionLabel(adj.to),
                        fontSize = 13.sp,
                        color = colors.warningText,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .background(colors.warningContainer, RoundedCornerShape(6.dp))
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    )
                } else {
                    // Unchanged lines show their own disposition in the plain muted style.
                    Text(
                        text = dispositionLabel(line.disposition),
                        fontSize = 13.sp,
                        color = colors.muted,
                    )
                }
            }
        }

        // This depends only on whether the change list is empty, so it also appears when no
        // returned row matched a change.
        if (adjustments.isNotEmpty()) {
            Text(
                text = "Changed by the approver. Stock follows the new choice.",
                fontSize = 12.sp,
                color = colors.muted,
            )
        }

        // Locked notice
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The icon is decorative, since the notice text next to it says the approval is
            // locked.
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                tint = colors.muted,
                modifier = Modifier.size(16.dp),
            )
            // Shown unconditionally, because this section only displays the approved result and
            // offers no edit controls.
            Text(
                text = "Locked to what was approved. To change items, cancel this approval and send a new request.",
                fontSize = 13.sp,
                color = colors.muted,
                lineHeight = 17.sp,
            )
        }
    }
}
