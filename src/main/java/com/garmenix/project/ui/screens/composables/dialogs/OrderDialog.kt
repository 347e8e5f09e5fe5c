/*
 * Shows the current orders in a modal dialog and passes pay, delete and close actions to the
 * caller, with a confirmation step before any delete reaches onDeleteOrder. A delete request from
 * the list only stores that order in local state. While that state is non-null, a second confirm
 * dialog is composed. Confirming or dismissing it clears the state again.
 */
package com.garmenix.project.ui.screens.composables.dialogs

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun OrderDialog(
    orders: List<OrderDomain>,
    onDismiss: () -> Unit,
    onPayOrder: (OrderDomain) -> Unit,
    onDeleteOrder: (OrderDomain) -> Unit,
    modifier: Modifier = Modifier
) {
    // Holds the order awaiting delete confirmation, and null means no prompt is shown. Because it
    // is remembered, it survives recomposition but is lost if OrderDialog leaves composition.
    var orderPendingDelete by remember { mutableStateOf<OrderDomain?>(null) }

    // The platform default width is turned off so that the Surface's own 480dp width cap and 16dp
    // padding decide the size.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(
            modifier = modifier
                .padding(16.dp)
                .widthIn(max = 480.dp)
                .heightIn(max = 720.dp),
            shape = RoundedCornerShape(28.dp),
            color = oraSemanticColors().card
        ) {
            CurrentOrdersContent(
                orders = orders,
                onPay = onPayOrder,
                onDelete = { order ->
                    orderPendingDelete = order
                },
                onClose = onDismiss,
                modifier = Modifier.padding(top = 20.dp)
            )
        }
    }

    // The pending order is cleared before onDeleteOrder is called, so the prompt closes whatever
    // the delete does. Dismissing clears it without deleting.
    orderPendingDelete?.let { order ->
        DeleteOrderConfirmDialog(
            order = order,
            onConfirm = {
                orderPendingDelete = null
                onDeleteOrder(order)
            },
            onDismiss = { orderPendingDelete = null }
        )
    }
}

/** Asks before an open order is deleted; deleting cannot be undone. */
@Composable
private fun DeleteOrderConfirmDialog(
    order: OrderDomain,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    OraConfirmDialog(
        title = "Delete order?",
        message = "Order ${order.orderId.toOrderCode()} and its items will be removed.",
        confirmLabel = "Delete",
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        destructive = true,
    )
}
