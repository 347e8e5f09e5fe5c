/*
 * Renders one filter chip per order, followed by a "New order" chip, in a single row that scrolls
 * sideways, so many orders stay on one line instead of wrapping. Selecting, deleting and starting
 * orders are only reported through the three callbacks. The row keeps no state of its own, so the
 * highlighted chip changes only when the caller passes a new activeCustomerId.
 */
package com.garmenix.project.ui.screens.composables.catalog.customerSelection

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.toOrderCode

/**
 * The open orders as a row of chips: tapping one makes it the active order, its cross deletes it,
 * and the last chip starts a new order.
 */
@Composable
fun CustomerSelection(
    orders: List<OrderDomain>,
    activeCustomerId: String?,
    onCustomerSelected: (String) -> Unit,
    onStartOrder: () -> Unit,
    onDeleteOrder: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A chip is highlighted when its orderId equals activeCustomerId, and that same orderId is
        // what both the select and delete callbacks receive. With a null id or no matching order,
        // no chip is highlighted. Each label is the customer name, or the order code when the name
        // is null or blank.
        orders.forEach { order ->
            FilterChip(
                selected = order.orderId == activeCustomerId,
                onClick = { onCustomerSelected(order.orderId) },
                label = { Text(order.customerName?.takeIf { it.isNotBlank() } ?: order.orderId.toOrderCode()) },
                trailingIcon = {
                    IconButton(onClick = { onDeleteOrder(order.orderId) }, modifier = Modifier.size(18.dp)) {
                        Icon(Icons.Filled.Close, contentDescription = "Delete order", modifier = Modifier.size(14.dp))
                    }
                },
            )
        }
        // This chip is always last, so with an empty order list the row shows only "New order".
        AssistChip(
            onClick = onStartOrder,
            label = { Text("New order") },
            leadingIcon = { Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(16.dp)) },
        )
    }
}
