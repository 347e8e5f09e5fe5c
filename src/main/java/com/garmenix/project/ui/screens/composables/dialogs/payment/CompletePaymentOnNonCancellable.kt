/*
 * Wraps completePaymentAndNotify so the checkout, its callbacks and the progress-flag reset run to
 * the end even if the caller's coroutine is cancelled mid-payment. Only the Job is replaced, so
 * the caller's dispatcher and other context elements stay in effect.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.runtime.MutableState

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.utils.DataResult

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun completePaymentOnNonCancellable(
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
    // NonCancellable lets the checkout finish even if the calling scope is cancelled.
    withContext(NonCancellable) {
        // Arguments are forwarded by position in the callee's order. Under NonCancellable,
        // onPaymentComplete and the MutableState writes can still happen after the launching scope
        // has been cancelled.
        completePaymentAndNotify(
            checkoutInventoryUseCase,
            order,
            paymentState,
            businessType,
            processPayments,
            updateOrderWithPaymentsSync,
            onPaymentComplete,
            stockMessage,
            isCompletingPayment,
        )
    }
}
