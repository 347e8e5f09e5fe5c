/*
 * Shows one order in a modal bottom sheet, either as a read-only detail view or, when the shared
 * returns state is open for this same order, as the return form. The detail view stacks a header,
 * quick facts, item lines with a total and payment info. The return and exchange sections appear
 * only once the returns state's order id matches this order. Receipt delivery controls are toggled
 * by one local flag and offered only when the order has items and at least one delivery channel is
 * allowed. Delete, return, receipt and continue actions go back to the caller through callbacks.
 */
package com.garmenix.project.ui.screens.composables.order.bottomsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.formatTime
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.itemCount
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.domain.models.supabase.soldQuantityWithUnit
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.ui.screens.composables.order.StatusChip
import com.garmenix.project.ui.screens.user.UserUiState
import androidx.compose.ui.text.font.FontWeight
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.ui.screens.composables.order.returns.OrderReturnForm
import com.garmenix.project.ui.screens.composables.order.returns.OrderReturnsSection
import com.garmenix.project.ui.screens.composables.order.returns.utils.returnIneligibilityHint
import com.garmenix.project.ui.screens.orders.returns.OrderReturnAction
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState

/**
 * With only the required arguments, the sheet shows no receipt controls, no return entry and no
 * continue button: the receipt and return flags default to false and onContinueOrder defaults to
 * null.
 */
@Composable
fun OrderDetailsBottomSheet(
    order: com.garmenix.project.domain.models.supabase.OrderDomain,
    businessType: BusinessType?,
    onDismiss: () -> Unit,
    onDelete: (com.garmenix.project.domain.models.supabase.OrderDomain) -> Unit,
    userState: com.garmenix.project.ui.screens.user.UserUiState,
    canDeleteOrder: Boolean,
    canPrintReceipt: Boolean = false,
    canShareReceipt: Boolean = false,
    canEmailReceipt: Boolean = false,
    receiptEmailAddress: String = "",
    onReceiptEmailAddressChange: (String) -> Unit = {},
    onPrintReceipt: () -> Unit = {},
    onShareReceipt: () -> Unit = {},
    onEmailReceipt: () -> Unit = {},
    isSendingReceipt: Boolean = false,
    receiptStatusMessage: String? = null,
    returnState: OrderReturnUiState = OrderReturnUiState(),
    canReturnItems: Boolean = false,
    returnsLocked: Boolean = false,
    onUnlockReturns: () -> Unit = {},
    userNames: Map<String, String> = emptyMap(),
    onReturnAction: (OrderReturnAction) -> Unit = {},
    onRequestReturn: () -> Unit = {},
    onSubmitReturn: () -> Unit = {},
    onOpenOrder: (String) -> Unit = {},
    returnSnackbarHostState: SnackbarHostState? = null,
    onContinueOrder: (() -> Unit)? = null,
) {
    // skipPartiallyExpanded = true opens the sheet straight to full height instead of stopping at
    // a half-expanded position.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This scroll state belongs to the details column only. The return form remembers its own, so
    // the two branches never share a scroll position.
    val scrollState = rememberScrollState()

    // This is the only state the sheet owns. It uses plain remember, so it resets to hidden
    // whenever the sheet leaves composition.
    var showSendReceipt by remember { mutableStateOf(false) }
    val hasItems = order.items.isNotEmpty()
    // For example, an order with items where only printing is allowed gives true. An order with no
    // items gives false even if all three channels are allowed.
    val canSendReceipt = hasItems && (canPrintReceipt || canShareReceipt || canEmailReceipt)
    // The form needs the returns state to be open and tied to this exact order id. If the state is
    // open for another order, or holds no order, this sheet stays in details mode.
    val isReturnFormOpen =
        returnState.isFormOpen && returnState.order?.orderId == order.orderId

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) {
        // The Box lets the snackbar host further down overlay the bottom edge of whichever branch
        // is showing.
        Box {
        if (isReturnFormOpen) {
            OrderReturnForm(
                state = returnState,
                onAction = onReturnAction,
                onSubmit = onSubmitReturn,
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp),
                userNames = userNames,
            )
        } else {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(bottom = 24.dp)
        ) {
            OrderDetailsHeader(order = order, userState = userState)

            Spacer(modifier = Modifier.height(16.dp))

            QuickInfoSection(
                order = order,
                businessType = businessType
            )

            Spacer(modifier = Modifier.height(16.dp))

            OrderItemsSection(order = order)

            Spacer(modifier = Modifier.height(16.dp))

            PaymentInfoSection(order = order)

            // Exchange source orders, once the returns state belongs to this order.
            if (returnState.order?.orderId == order.orderId && returnState.settledReturns.isNotEmpty()) {
                Spacer(modifier = Modifier.height(12.dp))
                com.garmenix.project.ui.screens.composables.order.returns.OrderExchangeSourceSection(
                    settledReturns = returnState.settledReturns,
                    keptCredit = returnState.keptCredit,
                    onOpenOrder = onOpenOrder,
                )
            }

            // Return summary / history, once the returns state belongs to this order.
            if (returnState.order?.orderId == order.orderId) {
                Spacer(modifier = Modifier.height(16.dp))
                OrderReturnsSection(
                    state = returnState,
                    userNames = userNames,
                    onOpenOrder = onOpenOrder,
                    onOpenApprovalRequest = { onReturnAction(OrderReturnAction.OpenForm) },
                )
            }

            // Both conditions are checked here, not just the toggle. If the channels are revoked
            // or the order loses its items while the toggle is on, the panel disappears. The
            // toggle button is hidden at the same time, so the user is not left with a panel they
            // cannot close.
            if (showSendReceipt && canSendReceipt) {
                Spacer(modifier = Modifier.height(16.dp))
                com.garmenix.project.ui.screens.composables.dialogs.payment.ReceiptDeliveryActions(
                    canPrint = canPrintReceipt,
                    canShare = canShareReceipt,
                    canEmail = canEmailReceipt,
                    emailAddress = receiptEmailAddress,
                    onEmailAddressChange = onReceiptEmailAddressChange,
                    onPrintReceipt = onPrintReceipt,
                    onShareReceipt = onShareReceipt,
                    onEmailReceipt = onEmailReceipt,
                    isBusy = isSendingReceipt,
                    statusMessage = receiptStatusMessage,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Continue Order — ACTIVE orders only.
            if (onContinueOrder != null && order.status == com.garmenix.project.domain.models.supabase.OrderStatus.ACTIVE) {
                // Passing onContinueOrder directly is possible because the null check above
                // smart-casts the read-only parameter to a non-null function.
                Button(
                    onClick = onContinueOrder,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                ) { Text("Continue order") }
                Spacer(modifier = Modifier.height(12.dp))
            }

            // Action row: receipt toggle (if allowed), overflow menu (returns / delete), close.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This button flips the local toggle, and its label follows that state, switching
                // between "Send receipt" and "Hide receipt".
                if (canSendReceipt) {
                    OutlinedButton(
                        onClick = { showSendReceipt = !showSendReceipt },
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    ) { Text(if (showSendReceipt) "Hide receipt" else "Send receipt") }
                }

                // Returns/Delete both live behind one overflow. Returns are only offered once
                // the returns state belongs to this order.
                val returnsLoaded = returnState.order?.orderId == order.orderId
                // For example, take a COMPLETED order with items and canReturnItems true whose
                // returns state still belongs to a different order. It gets no return entry. If
                // canDeleteOrder is also false, the check below skips the overflow menu entirely.
                val showReturn = canReturnItems &&
                    returnsLoaded &&
                    hasItems &&
                    order.status == com.garmenix.project.domain.models.supabase.OrderStatus.COMPLETED
                if (showReturn || canDeleteOrder) {
                    // The return entry can be visible but disabled. This happens while the returns
                    // state reports an ineligibility reason, and the hint text is built from that
                    // reason and the state's lines.
                    OrderDetailsMoreMenu(
                        showReturn = showReturn,
                        returnEnabled = returnState.ineligibility == null,
                        returnHint = returnIneligibilityHint(returnState.ineligibility, returnState.lines),
                        showDelete = canDeleteOrder,
                        onReturn = onRequestReturn,
                        onDelete = { onDelete(order) },
                        returnLocked = returnsLocked,
                        onUnlockReturns = onUnlockReturns,
                    )
                }

                // Close
                TextButton(
                    onClick = onDismiss,
                ) { Text("Close") }
            }
        }
        }
        // This is placed after the content inside the Box, so it draws on top, pinned to the
        // bottom centre. A null host means no snackbar is shown.
        returnSnackbarHostState?.let { host ->
            com.garmenix.project.ui.screens.composables.common.OraSnackbarHost(
                hostState = host,
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
            )
        }
        }
    }
}

/** Order code and status, with who made it and when. */
@Composable
private fun OrderDetailsHeader(order: OrderDomain, userState: UserUiState) {
    // The cashier name comes from matching order.userId against the loaded users list. If there is
    // no match or the list is empty, it is null and simply drops out of the subtitle.
    val cashier = userState.usersList.firstOrNull { it.userId == order.userId }?.displayName
    // The timestamp is converted in the device's current default time zone. The same order can
    // therefore show a different date and clock time on devices set to different zones.
    val placed = order.createdAt?.toLocalDateTime(TimeZone.currentSystemDefault())
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Order #${toOrderCode(order.orderId)}",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // listOfNotNull drops missing parts before joining. With a cashier but no createdAt,
            // the subtitle is just the name with no separator. With neither, it is empty and the
            // check below omits the text.
            val subtitle = listOfNotNull(
                cashier,
                placed?.let { "${it.date} ${formatTime(it.hour, it.minute)}" },
            ).joinToString(" · ")
            if (subtitle.isNotEmpty()) {
                Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        StatusChip(order.status)
    }
}

/** Customer, table, service type and item count at a glance. */
@Composable
private fun QuickInfoSection(order: OrderDomain, businessType: BusinessType?) {
    // A null entry removes its row. A blank customer name is hidden. Table and Service appear only
    // when businessType is RestaurantStore, so a null businessType hides both. Items is always
    // shown. For the service label, an enum name such as ABC_DEF becomes "Abc def" through the
    // underscore replacement, lowercasing and first-letter capitalisation.
    val rows = listOfNotNull(
        order.customerName?.takeIf { it.isNotBlank() }?.let { "Customer" to it },
        order.tableNumber?.takeIf { businessType == BusinessType.RestaurantStore }?.let { "Table" to it.toString() },
        ("Service" to order.serviceType.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() })
            .takeIf { businessType == BusinessType.RestaurantStore },
        "Items" to order.items.itemCount().toString(),
    )
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each pair is destructured into label and value. The weighted label takes the spare
        // width, which pushes every value to the right edge so the values line up.
        rows.forEach { (label, value) ->
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(value, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/** Each line with its sold quantity and total, then the order total. */
@Composable
private fun OrderItemsSection(order: OrderDomain) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("Items", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // Each line shows its sold quantity with its unit, plus its own line total.
        order.items.forEach { item ->
            Row(modifier = Modifier.fillMaxWidth()) {
                Text("${item.name} × ${item.soldQuantityWithUnit()}", modifier = Modifier.weight(1f))
                Text(formatCurrency(item.lineTotal()))
            }
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            Text("Total", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // The total is recomputed here by summing each item's lineTotal rather than read from
            // a stored order total, so it always matches the lines listed above. An order with no
            // items shows a total of zero.
            Text(formatCurrency(order.items.sumOf { it.lineTotal() }), fontWeight = FontWeight.Bold)
        }
    }
}
