/*
 * Saves the order for later through the inventory use case and reports the outcome. Success calls
 * onSaved and posts a pickup hint, and a stock shortage sets stockMessage. A failed or incomplete
 * result posts a retry message.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.runtime.MutableState

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.usecases.CheckoutResult
import com.garmenix.project.domain.utils.DataResult

internal suspend fun saveForLaterAndNotify(
    checkoutInventoryUseCase: CheckoutInventoryUseCase,
    order: OrderDomain,
    paymentState: PaymentUiState,
    businessType: BusinessType,
    updateOrderWithPaymentsSync: suspend (OrderDomain, Boolean) -> DataResult<Boolean>,
    onSaved: () -> Unit,
    onMessage: (String) -> Unit,
    isSaving: MutableState<Boolean>,
    stockMessage: MutableState<String?>
) {
    val r = checkoutInventoryUseCase.saveOrderForLater(
        order = order,
        paymentState = paymentState,
        businessType = businessType,
        updateOrderWithPaymentsSync = updateOrderWithPaymentsSync,
    )
    // Unlike the payment path, the saving flag is cleared before any callback runs, so onSaved and
    // onMessage already see it as false.
    isSaving.value = false
    // Incomplete is matched by equality here, not by a type check.
    when (r) {
        is CheckoutResult.Success -> {
            onSaved()
            onMessage("Order saved for later. Pick it up from the order tabs or Orders.")
        }
        is CheckoutResult.OutOfStock -> stockMessage.value = r.message
        is CheckoutResult.Failed, CheckoutResult.Incomplete ->
            onMessage("Order not saved. Try again.")
    }
}
