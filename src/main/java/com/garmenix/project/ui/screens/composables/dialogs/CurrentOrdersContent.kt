/*
 * Renders a scrollable sheet of open orders: a title whose subtitle gives the count and the summed
 * amount, one card per order with Pay and Delete, and a Close action. CurrentOrdersContent
 * computes the overall amount once, then hands each order to CurrentOrderCard along with closures
 * bound to that order. The card sums its own order's line totals the same way, so the subtitle
 * amount equals the sum of the card totals. No state is kept here, so the caller must supply an
 * updated list after a pay or delete.
 */
package com.garmenix.project.ui.screens.composables.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.garmenix.project.domain.models.supabase.itemCount
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.ui.theme.OraSemanticColors
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CurrentOrdersContent(
    orders: List<OrderDomain>,
    onPay: (OrderDomain) -> Unit,
    onDelete: (OrderDomain) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = oraSemanticColors()
    // Sums lineTotal over every item of every order. For example, one order with line totals 5 and
    // 3 plus another with 2 gives 10, and an empty list gives zero.
    val waiting = orders.sumOf { order -> order.items.sumOf { item -> item.lineTotal() } }

    // Padding comes after verticalScroll, so it lies inside the scrolled content and moves with
    // it.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        SheetTitle(
            title = "Current orders",
            subtitle =
                when (orders.size) {
                    // With no orders the amount is left out, and exactly one order gets the
                    // singular wording.
                    0 -> "Nothing waiting for payment"
                    1 -> "1 order · ${formatCurrency(waiting)} waiting for payment"
                    else -> "${orders.size} orders · ${formatCurrency(waiting)} waiting for payment"
                },
            colors = colors,
        )

        // The empty note takes the place of the card list, while the title and the Close action
        // appear in both cases.
        if (orders.isEmpty()) {
            SheetNote(
                text = "No open orders. Add items from the catalog to start one.",
                containerColor = colors.accentContainer,
                textColor = colors.text,
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each card gets lambdas that capture its own order, so the parent's callbacks
                // receive the order that was tapped.
                orders.forEach { order ->
                    CurrentOrderCard(
                        order = order,
                        colors = colors,
                        onPay = { onPay(order) },
                        onDelete = { onDelete(order) },
                    )
                }
            }
        }

        SheetTextActions(colors = colors, dismissLabel = "Close", onDismiss = onClose)
    }
}

/** One open order: its code, customer, item count and total, with Pay and Delete. */
@Composable
private fun CurrentOrderCard(
    order: OrderDomain,
    colors: OraSemanticColors,
    onPay: () -> Unit,
    onDelete: () -> Unit,
) {
    // This is the same per-item sum as the sheet subtitle, restricted to this one order.
    val total = order.items.sumOf { it.lineTotal() }
    Surface(shape = RoundedCornerShape(14.dp), color = colors.tile, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all remaining width, so the Pay and Delete buttons keep
            // their size at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                // Falls back to the order code when customerName is null, empty or whitespace
                // only.
                Text(
                    order.customerName?.takeIf { it.isNotBlank() } ?: "Order ${order.orderId.toOrderCode()}",
                    color = colors.text,
                    fontWeight = FontWeight.SemiBold,
                )
                // The label always reads "items", even when the count is one.
                Text(
                    "${order.items.itemCount()} items · ${formatCurrency(total)}",
                    color = colors.muted,
                )
            }
            TextButton(onClick = onPay) { Text("Pay", color = colors.accent) }
            IconButton(onClick = onDelete) {
                // The content description is the only label screen readers get, since this button
                // shows no text.
                Icon(Icons.Outlined.Delete, contentDescription = "Delete order", tint = colors.negative)
            }
        }
    }
}
