/*
 * Runs the payment checkout through the inventory use case and turns its result into UI effects.
 * Success fires the completion callback, a stock shortage sets a message, and an incomplete or
 * failed run does nothing. The progress flag is cleared once that dispatch is done.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.runtime.MutableState

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.usecases.CheckoutResult
import com.garmenix.project.domain.utils.DataResult

internal suspend fun completePaymentAndNotify(
    checkoutInventoryUseCase: CheckoutInventoryUseCase,
    order: OrderDomain,
    paymentState: PaymentUiState,
    businessType: BusinessType,
    processPayments: (String, String) -> List<PaymentDomain>,
    updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>,
    onPaymentComplete: (List<String>, OrderDomain) -> Unit,
    stockMessage: MutableState<String?>,
    isCompletingPayment: MutableState<Boolean>
) {
    // Both lambdas are passed through unchanged to the use case. This function only branches on
    // the CheckoutResult it returns.
    when (
        val r = checkoutInventoryUseCase.completePayment(
            order = order,
            paymentState = paymentState,
            businessType = businessType,
            processPayments = processPayments,
            updateOrderWithPaymentsSync = updateOrderWithPaymentsSync,
        )
    ) {
        is CheckoutResult.Success -> onPaymentComplete(r.orderIds, r.updatedOrder)
        is CheckoutResult.OutOfStock -> stockMessage.value = r.message
        is CheckoutResult.Incomplete, is CheckoutResult.Failed -> Unit
    }
    // This is reached after every result branch, so onPaymentComplete runs while the flag still
    // reads true.
    isCompletingPayment.value = false
}
