/*
 * Runs saveForLaterAndNotify under NonCancellable, so the save, its messages and the saving-flag
 * reset still complete if the caller's coroutine is cancelled. The caller's dispatcher is kept for
 * those state writes.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.runtime.MutableState

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.utils.DataResult

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun saveForLaterOnNonCancellable(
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
    // NonCancellable lets the save finish even if the calling scope is cancelled.
    withContext(NonCancellable) {
        // Arguments are passed by position in saveForLaterAndNotify's order. isSaving and
        // stockMessage hold different state types, so swapping them would not compile.
        saveForLaterAndNotify(
            checkoutInventoryUseCase,
            order,
            paymentState,
            businessType,
            updateOrderWithPaymentsSync,
            onSaved,
            onMessage,
            isSaving,
            stockMessage,
        )
    }
}
