/*
 * Renders a bordered card summarising one return approval request: the refund amount, a status
 * pill, item count, requester and time, a hint line and an "Open request" button. The status label
 * and pill colours are picked first and the hint is picked from the status alone. Both feed the
 * card's rows, and the button only calls onOpen.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.common.OraPill
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.utils.formatDayMonth

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** A bordered card for one return approval request, with its status and a button to open it. */
@Composable
fun OrderReturnApprovalRequestItem(
    request: ReturnApprovalRequestDomain,
    requestedByName: String,
    colors: OraSemanticColors,
    onOpen: () -> Unit
) {
    // The request time is converted with the device's current default zone, so the same request
    // can show different times on devices set to different zones.
    val at = request.requestedAt.toLocalDateTime(TimeZone.currentSystemDefault())
    // Hour and minute are zero-padded to two digits, so 9:05 shows as "09:05" after the day-month
    // text.
    val time = "${formatDayMonth(at.date)}, ${at.hour.toString().padStart(2, '0')}:${at.minute.toString().padStart(2, '0')}"
    // Branches are checked in order. Approved or rejected wins even when the request is unsynced,
    // and only other statuses reach the sync check before falling to Waiting.
    val (status, pillBg, pillFg) = when {
        request.status == ReturnApprovalStatus.APPROVED -> Triple(
            "Approved",
            colors.positiveContainer,
            colors.positive
        )

        request.status == ReturnApprovalStatus.REJECTED -> Triple(
            "Not approved",
            colors.negativeContainer,
            colors.negative
        )

        !request.isSynced -> Triple("Not sent yet", colors.tile, colors.text)
        else -> Triple("Waiting", colors.accentContainer, colors.accent)
    }
    // The hint ignores isSynced, so an unsent request still reads "Waiting for the owner" when
    // block.ownerOnly is true.
    val hint = when (request.status) {
        ReturnApprovalStatus.APPROVED -> "Open it to record the return"
        ReturnApprovalStatus.REJECTED -> "Open it to see why"
        else -> "Waiting for ${if (request.block.ownerOnly) "the owner" else "a manager or the owner"}"
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, colors.accent, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title the leftover width, which keeps the pill at the row's
            // end.
            Text(
                text = "Approval request · ${request.refundAmount.toKsh()}",
                color = colors.text,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            OraPill(status, pillFg, background = pillBg)
        }
        // itemCount is a Double, and only exactly 1.0 takes the singular, so 0.5 and 2.0 both read
        // "items".
        Text(
            text = "${formatQuantity(request.itemCount)} ${if (request.itemCount == 1.0) "item" else "items"} · asked by " +
                    "$requestedByName · $time",
            color = colors.muted,
            fontSize = 13.sp
        )
        Text(hint, color = colors.text, fontSize = 13.sp)
        TextButton(onClick = onOpen) {
            Text("Open request", color = colors.accent, fontWeight = FontWeight.SemiBold)
        }
    }
}
