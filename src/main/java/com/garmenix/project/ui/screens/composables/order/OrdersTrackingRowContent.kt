/*
 * Draws one order as a single table row whose cells are sized from the given column widths and
 * separated by a fixed gap. The row scrolls sideways with the ScrollState it receives, so rows
 * that share one state move together. The row shows item, payment, cashier, status and date cells
 * from the order's items, payments and the user name map. Tapping anywhere on the row hands the
 * order to the selection callback and then asks for the details view.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.formatTime
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.groupOrderItems
import com.garmenix.project.domain.models.supabase.netPaidAmount
import com.garmenix.project.domain.models.supabase.soldQuantityWithUnit
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.ui.screens.composables.order.models.ColWidths
import com.garmenix.project.ui.screens.composables.order.returns.OrderReturnStatusChips
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Being a composable function type, an instance can be passed or called anywhere a composable
 * lambda is expected; index is zero-based and only affects the number shown in the first cell.
 */
internal class OrdersTrackingRowContent(
    private val scrollState: ScrollState,
    private val col: ColWidths,
    private val selectOrder: (OrderDomain) -> Unit,
    private val order: OrderDomain,
    private val onDetailsClick: (showDetails: Boolean) -> Unit,
    private val index: Int,
    private val userMap: Map<String, String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on the two callbacks and the order, so the click lambda is rebuilt only when one
        // of them changes; the order is selected before details are requested, so the details view
        // opens with this order already chosen.
        val remOrderClick = remember(selectOrder, order, onDetailsClick) {
            {
                selectOrder(order)
                onDetailsClick(true)
            }
        }

        Row(
            modifier = Modifier
                .horizontalScroll(scrollState)
                .padding(horizontal = col.pad, vertical = col.pad / 2)
                .clickable(onClick = remOrderClick),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Numbers are shown from one, so index 0 displays "1".
            Text((index + 1).toString(), Modifier.width(col.index), MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.width(col.gap))
            Row(modifier = Modifier.width(col.orderId), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The cloud-off icon appears only while the order is not synced, taking space
                // before the order code.
                if (!order.isSynced) Icon(Icons.Outlined.CloudOff, "Pending sync", Modifier.size(12.dp), MaterialTheme.colorScheme.error.copy(alpha = 0.7f))
                Text(toOrderCode(order.orderId), fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.width(col.gap))
        // Grouping is recomputed only when the order id or its item list changes, not on every
        // recomposition.
        val remGroupedItems = remember(order.orderId, order.items) { order.items.groupOrderItems() }
        Column(Modifier.width(col.items)) {
            remGroupedItems.firstOrNull()?.let {
                Text("${it.name} ×${it.soldQuantityWithUnit()}", overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
            }
            // Groups beyond the first are counted, so three groups show the first name plus "+2
            // more"; with zero or one group no extra line is drawn.
            val more = remGroupedItems.size - 1
            if (more > 0) Text("+$more more", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelSmall)
        }
        Spacer(Modifier.width(col.gap))
        // Quantity sums the raw item list rather than the grouped list, so it counts every unit
        // across all lines.
        Text(order.items.sumOf { it.quantity }.toString(), modifier = Modifier.width(col.qty), style = MaterialTheme.typography.bodyMedium)

        Spacer(Modifier.width(col.gap))
        // Null payment entries are skipped and only net amounts paid by cash are added.
        val cash = order.payment.filterNotNull().filter { it.method == PaymentMethod.CASH }.sumOf { it.netPaidAmount() }
        Text(cash.toDouble().toKsh(), Modifier.width(col.cash), style = MaterialTheme.typography.bodyMedium)

        Spacer(Modifier.width(col.gap))
        val mpesa = order.payment.filterNotNull().filter { it.method == PaymentMethod.M_PESA }.sumOf { it.netPaidAmount() }
        Text(mpesa.toDouble().toKsh(), Modifier.width(col.mpesa), style = MaterialTheme.typography.bodyMedium)

        Spacer(Modifier.width(col.gap))
        // Net amounts of every payment method are summed, so the total also covers methods other
        // than cash and M-Pesa; a zero or negative sum counts as no payment.
        val paymentTotal = order.payment.filterNotNull().sumOf { it.netPaidAmount() }
        // Without any payments, the total falls back to the sum of the item prices.
        val displayTotal = if (paymentTotal > 0) paymentTotal.toDouble() else order.items.sumOf { it.totalPrice }
        Text(displayTotal.toKsh(), Modifier.width(col.total), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)

        Spacer(Modifier.width(col.gap))
        // Only the first space-separated word of the user's name is shown; an unknown user, or a
        // name with a leading space such as " Ann", whose first word is empty, shows a dash.
        Text(userMap[order.userId]?.split(" ")?.firstOrNull()?.takeIf { it.isNotBlank() } ?: "—", modifier = Modifier.width(col.cashier), overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyMedium)

        Spacer(Modifier.width(col.gap))
        // The order status chip sits above any return status chips, spaced 4 dp apart.
        Column(Modifier.width(col.status), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            StatusChip(order.status)
            OrderReturnStatusChips(order.returnSummary)
        }

        Spacer(Modifier.width(col.gap))
        Column(Modifier.width(col.dateTime)) {
            // The update time is shown in the device's time zone; month ordinals start at zero, so
            // January is printed as 1, and a missing time shows a dash.
            order.updatedAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.let {
                Text("${it.day}/${it.month.ordinal + 1}/${it.year}", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                Text(formatTime(it.hour, it.minute), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            } ?: Text("—", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        }
    }
}
