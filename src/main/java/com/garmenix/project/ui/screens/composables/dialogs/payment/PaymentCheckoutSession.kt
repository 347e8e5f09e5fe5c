/*
 * Compose pieces of a checkout payment dialog: effects that keep the payment state in step with
 * the current order, a clear-items confirmation, the complete-payment and save-for-later buttons,
 * and the stock warning banner they both show. The order total is the sum of each item's
 * lineTotal, converted to Int. Both buttons follow the same pattern: a remembered busy flag and a
 * stock message are kept as MutableState objects and passed whole into suspend helpers launched
 * from the composition's coroutine scope. The stock message is remembered against order.items, so
 * changing the cart discards it.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.usecases.checkoutstock.StockShortfall
import com.garmenix.project.domain.usecases.checkoutstock.toCheckoutMessage
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.theme.oraSemanticColors

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Runs three independent effects, each with its own keys, so that a change to one input does not
 * rerun the others.
 */
@Composable
fun PaymentSessionEffects(
    order: OrderDomain,
    paymentState: PaymentUiState,
    updateTotalAmount: (Int) -> Unit,
    refreshCheckoutDiscounts: (OrderDomain) -> Unit,
    initializePayment: (Int, OrderDomain) -> Unit
) {
    // Computed during composition so that it can serve as an effect key; a change in any line
    // total changes this key.
    val orderTotal = order.items.sumOf { it.lineTotal() }.toInt()

    // Reruns when the order switches or its total moves, pushing the new total into the payment
    // state through updateTotalAmount.
    LaunchedEffect(order.orderId, orderTotal) {
        updateTotalAmount(orderTotal)
    }
    // Keys on the items list itself, so any change to the items refreshes discounts even when the
    // total stays the same.
    LaunchedEffect(order.orderId, order.items) {
        refreshCheckoutDiscounts(order)
    }
    // The last key is a Boolean, so this effect reruns when currentOrderId becomes null or stops
    // being null, not whenever it changes from one id to another.
    LaunchedEffect(order.orderId, paymentState.currentCheckoutRequestId, paymentState.isMpesaLoading, paymentState.currentOrderId == null) {
        // Same sum as orderTotal, taken from the order this effect run captured.
        val computedTotal = order.items.sumOf { it.lineTotal() }.toInt()
        // Any one of these counts as a started checkout: splits exist, something is paid, a method
        // is picked, or an M-Pesa request is pending or loading.
        val hasActiveDraftState =
            paymentState.splitPayments.isNotEmpty() ||
                paymentState.paidAmount != 0 ||
                paymentState.selectedPaymentMethod != null ||
                paymentState.currentCheckoutRequestId != null ||
                paymentState.isMpesaLoading

        // Keep the paid amount/splits while this order's draft is still active.
        // Only (re)seed when starting a fresh checkout.
        if (
            hasActiveDraftState &&
            paymentState.currentOrderId == order.orderId
        ) {
            return@LaunchedEffect
        }
        // Reached when no draft is active or the draft belongs to another order. For example,
        // state left over from order A with a paid amount is still reseeded when order B is shown.
        initializePayment(computedTotal, order)
    }
}

@Composable
fun ClearOrderItemsConfirmationDialog(
    itemCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Marked destructive because confirming removes every item; itemCount is only shown in the
    // message.
    OraConfirmDialog(
        title = "Clear all items?",
        message = "This will remove all $itemCount items from the order.",
        confirmLabel = "Clear",
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        destructive = true
    )
}

@Composable
fun CompletePaymentButton(
    order: OrderDomain,
    paymentState: PaymentUiState,
    businessType: BusinessType,
    processPayments: (String, String) -> List<PaymentDomain>,
    updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>,
    salesCapReached: Boolean,
    onSalesCapReached: () -> Unit,
    onPaymentComplete: (List<String>, OrderDomain) -> Unit,
    modifier: Modifier = Modifier,
    stockShortfalls: List<StockShortfall> = emptyList()
) {
    // Resolved from Koin and passed into the completion helper together with the order and payment
    // state.
    val checkoutInventoryUseCase = koinInject<CheckoutInventoryUseCase>()
    val scope = rememberCoroutineScope()
    val colors = oraSemanticColors()
    // Remembered without keys, so the busy flag survives recomposition. The MutableState object
    // itself is passed to the helper rather than its value.
    val isCompletingPaymentState = remember { mutableStateOf(false) }
    var isCompletingPayment by isCompletingPaymentState
    // Keyed on order.items, so a message from an earlier attempt disappears once the cart changes.
    val stockMessageState = remember(order.items) { mutableStateOf<String?>(null) }
    val stockMessage by stockMessageState

    // Prefer the live shortfall list; fall back to the message set by the last complete attempt.
    val stockWarning = stockShortfalls.takeIf { it.isNotEmpty() }?.toCheckoutMessage()
        ?: stockMessage
    stockWarning?.let { CheckoutStockWarning(it) }

    // A null exchange never blocks. Otherwise the exchange blocks when it is over its limit or
    // needs a phone number at the current totalAmount.
    val exchangeBlocked = paymentState.exchange?.let {
        it.isOverLimit(paymentState.totalAmount) || it.needsPhone(paymentState.totalAmount)
    } ?: false

    // Requires exact settlement. With a total of 500, a remaining amount of 0 enables the button,
    // while 200 remaining disables it. salesCapReached is not part of this check, so a capped sale
    // can still be tapped.
    val isButtonEnabled = !isCompletingPayment &&
        stockShortfalls.isEmpty() &&
        paymentState.remainingAmount == 0 &&
        paymentState.totalAmount != 0 &&
        !exchangeBlocked

    Button(
        onClick = {
            if (salesCapReached) {
                // The cap is checked first, so no checkout work is launched while the cap is
                // reached.
                onSalesCapReached()
            } else if (!isCompletingPayment) {
                // Set before launching, so a second tap arriving before the coroutine starts fails
                // the guard above.
                isCompletingPayment = true
                scope.launch {
                    completePaymentOnNonCancellable(
                        checkoutInventoryUseCase = checkoutInventoryUseCase,
                        order = order,
                        paymentState = paymentState,
                        businessType = businessType,
                        processPayments = processPayments,
                        updateOrderWithPaymentsSync = updateOrderWithPaymentsSync,
                        onPaymentComplete = onPaymentComplete,
                        stockMessage = stockMessageState,
                        isCompletingPayment = isCompletingPaymentState
                    )
                }
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp),
        enabled = isButtonEnabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.accent,
            contentColor = colors.onAccent,
            disabledContainerColor = colors.segmentTrack,
            disabledContentColor = colors.onNeutralPill
        )
    ) {
        // While completing, a spinner replaces the label, and the button is disabled because
        // isCompletingPayment is false only when enabled.
        if (isCompletingPayment) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = colors.onAccent,
                    strokeWidth = 2.dp
                )
                Text("Completing…", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        } else {
            // State-aware label: "X left to pay" while partially paid.
            when {
                // Shortfalls take the label first and also disable the button. With one shortfall
                // the text reads "Remove 1 out-of-stock item".
                stockShortfalls.isNotEmpty() -> {
                    val n = stockShortfalls.size
                    Text(
                        text = "Remove $n out-of-stock ${if (n == 1) "item" else "items"}",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // Reached only without shortfalls. The total must be positive, so a zero-total
                // order falls through to the later branches.
                paymentState.totalAmount > 0 && paymentState.remainingAmount > 0 -> {
                    Text(
                        text = "${formatCurrency(paymentState.remainingAmount.toDouble())} left to pay",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                salesCapReached -> {
                    // The button stays tappable; the tap goes to onSalesCapReached instead of
                    // completing the sale.
                    Text("Upgrade to continue", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
                else -> {
                    // An exchange is labelled as such rather than as a payment.
                    Text(
                        text = if (paymentState.exchange != null) "Complete exchange" else "Complete payment",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/** "Save for later" — parks the order without completing the payment. Only offered before
 *  full payment. */
@Composable
fun SaveForLaterButton(
    order: OrderDomain,
    paymentState: PaymentUiState,
    businessType: BusinessType,
    updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>,
    onSaved: () -> Unit,
    modifier: Modifier = Modifier,
    onMessage: (String) -> Unit = {},
) {
    // Injected in the same way as in CompletePaymentButton, for use by the save helper.
    val checkoutInventoryUseCase = koinInject<CheckoutInventoryUseCase>()
    val scope = rememberCoroutineScope()
    val colors = oraSemanticColors()
    // The busy flag and stock message are kept as MutableState objects so the save helper can
    // receive them directly.
    val isSavingState = remember { mutableStateOf(false) }
    var isSaving by isSavingState
    val stockMessageState = remember(order.items) { mutableStateOf<String?>(null) }
    val stockMessage by stockMessageState

    // Once the sale is fully covered, point to completing it instead of saving it.
    val fullyPaid =
        paymentState.totalAmount > 0 && paymentState.paidAmount > 0 && paymentState.remainingAmount <= 0
    // All three checks are needed. A positive total with nothing paid still offers saving, and so
    // does a zero-total order. A total of 1000 with 1000 paid and 0 remaining shows this text
    // instead.
    if (fullyPaid) {
        Text(
            text = "Fully paid. Complete the payment to record the sale.",
            color = colors.muted,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = modifier
                .fillMaxWidth()
                .padding(vertical = 14.dp)
        )
        // Returning here skips both the stock warning and the save button.
        return
    }

    // Shows only the message stored in this button's own state, not the live shortfall list that
    // the complete button uses.
    stockMessage?.let { CheckoutStockWarning(it) }

    // Enabled whenever the order has items, even mid-payment; an empty order has nothing to save.
    TextButton(
        onClick = {
            if (!isSaving) {
                // Same double-tap guard as the complete button: the flag is raised before the
                // coroutine is launched.
                isSaving = true
                scope.launch {
                    saveForLaterOnNonCancellable(
                        checkoutInventoryUseCase = checkoutInventoryUseCase,
                        order = order,
                        paymentState = paymentState,
                        businessType = businessType,
                        updateOrderWithPaymentsSync = updateOrderWithPaymentsSync,
                        onSaved = onSaved,
                        onMessage = onMessage,
                        isSaving = isSavingState,
                        stockMessage = stockMessageState
                    )
                }
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = order.items.isNotEmpty() && !isSaving
    ) {
        // The colour follows only whether the order has items, so the text keeps the accent colour
        // while a save is in progress.
        Text(
            text = "Save for later",
            color = if (order.items.isNotEmpty()) colors.accent else colors.caption,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Shared banner for stock problems, shown above whichever checkout button set the message.
 */
@Composable
fun CheckoutStockWarning(message: String) {
    val colors = oraSemanticColors()
    // The background and the border use the same 12dp rounded shape, so the border follows the
    // filled area's corners.
    Text(
        text = message,
        color = colors.warningText,
        fontSize = 13.sp,
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.warningContainer, RoundedCornerShape(12.dp))
            .border(1.dp, colors.warningBorder, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}
