/*
 * Renders one past return of an order as a bordered card. It has a headline with the outcome and
 * local time, the refunded amount, one row per returned line, and a summary of refund method,
 * reference and who handled it. It also shows the reason and an optional note. When the return
 * produced a new sale, it adds a link row. The caller supplies the order items, keyed by id, so
 * each line's returned quantity can be labelled, and it handles navigation through onOpenOrder.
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.displayLabel
import com.garmenix.project.ui.screens.composables.order.returns.utils.exchangedForText
import com.garmenix.project.ui.screens.composables.order.returns.utils.label
import com.garmenix.project.ui.screens.composables.order.returns.utils.returnedQuantityLabel
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.utils.formatDayMonth

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** One returned-items entry: when it happened, the lines with their disposition, the refund, the reason. */
@Composable
fun OrderReturnHistoryItem(
    orderReturn: OrderReturnDomain,
    returnedByName: String,
    /** The sale this return launched, when there is one. */
    exchangeOrder: OrderDomain?,
    orderItems: Map<String, OrderItemDomain>,
    colors: OraSemanticColors,
    onOpenOrder: (orderId: String) -> Unit,
) {
    // The stored instant is shown in the device's current time zone, so the same return can show a
    // different day or hour on devices set to different zones.
    val at = orderReturn.returnedAt.toLocalDateTime(TimeZone.currentSystemDefault())
    // Hour and minute are zero-padded to two digits, so 9:05 becomes "09:05" after the formatted
    // day and month.
    val time =
        "${formatDayMonth(at.date)}, " +
            "${at.hour.toString().padStart(2, '0')}:${at.minute.toString().padStart(2, '0')}"
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .border(1.dp, colors.cardBorder, RoundedCornerShape(14.dp))
                .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The headline takes weight 1f, so the refund amount is pushed to the right edge and the
        // headline wraps first when space runs out.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The when is an expression over the enum, so it must cover every ReturnOutcome value,
            // and a new outcome will not compile until it gets a word here.
            Text(
                text =
                    when (orderReturn.outcome) {
                        ReturnOutcome.REFUND -> "Returned"
                        ReturnOutcome.REPLACE -> "Replaced"
                        ReturnOutcome.EXCHANGE -> "Exchanged"
                    } + " · " + time,
                color = colors.text,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // The amount appears only when the refund is positive; a zero refund shows no figure
            // at all.
            if (orderReturn.refundAmount > 0) {
                Text(
                    text = "-${toKsh(orderReturn.refundAmount)}",
                    color = colors.spend,
                    fontFamily = oraMonoFontFamily(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // Each returned line gets its own row; an empty lines list simply renders no rows.
        orderReturn.lines.forEach { line ->
            Text(
                text =
                    "${orderItems.returnedQuantityLabel(line.orderItemId, line.quantity)} " +
                        "×${toTitleCase(line.name)} · ${line.disposition.label()}",
                color = colors.text,
                fontSize = 13.sp,
            )
        }
        // Up to three parts are joined with " · ", and listOfNotNull drops any that are null. For
        // example, a positive refund with no reference gives "Refunded by <method> · by <name>",
        // while an exchange with no refund gives just "by <name>".
        val refundLine =
            listOfNotNull(
                when {
                    // An exchange that refunds the difference says so rather than "No refund".
                    orderReturn.refundAmount > 0 ->
                        "${if (orderReturn.outcome == ReturnOutcome.EXCHANGE) "Change refunded" else "Refunded"}" +
                            " by ${orderReturn.refundMethod.displayLabel()}"
                    // An exchange with nothing refunded adds no refund text, since the exchange
                    // link row below already describes it.
                    orderReturn.outcome == ReturnOutcome.EXCHANGE -> null
                    // A replacement is the same item again, with no refund.
                    orderReturn.outcome == ReturnOutcome.REPLACE ->
                        "Same item given as a replacement"
                    else -> "No refund"
                },
                orderReturn.refundReference?.takeIf { orderReturn.refundAmount > 0 }
                    ?.let { "ref $it" },
                "by $returnedByName",
            ).joinToString(" · ")
        // The summary is never empty, because the "by" part is always present.
        Text(text = refundLine, color = colors.muted, fontSize = 12.sp)
        Text(
            text = "Reason: ${orderReturn.reason}",
            color = colors.muted,
            fontSize = 12.sp,
        )
        // The note row is added only when a note exists.
        orderReturn.note?.let {
            Text(text = it, color = colors.muted, fontSize = 12.sp)
        }
        // Links to the sale written by a Replace/Exchange.
        orderReturn.exchangeOrderId?.let { exchangeOrderId ->
            ExchangeLinkRow(
                text = exchangedForText(orderReturn, exchangeOrder),
                colors = colors,
                onClick = { onOpenOrder(exchangeOrderId) },
            )
        }
    }
}
