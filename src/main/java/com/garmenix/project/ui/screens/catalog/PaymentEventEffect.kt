package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentAction
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentEvent
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState

/**
 * Side-effect coroutine for the payment-event `LaunchedEffect`: consumes
 * one-shot payment events (snackbar messages + post-exchange-undo cleanup)
 * emitted by [paymentScreenModel].
 */
internal suspend fun paymentEventEffect(
    paymentScreenModel: PaymentScreenModel,
    snackbarHostState: SnackbarHostState,
    catalogScreenModel: CatalogScreenModel,
    backgroundSyncManager: BackgroundSyncManager,
    paymentStateDelegate: State<PaymentUiState>,
) {
    val paymentState by paymentStateDelegate
    when (val event = paymentState.event) {
        is PaymentEvent.ShowSnackbar -> {
            // Consumed after showSnackbar, which suspends until the snackbar is dismissed.
            // Clearing first would change the effect's key and cancel the snackbar at once.
            snackbarHostState.showSnackbar(event.message)
            paymentScreenModel.onAction(PaymentAction.ConsumeEvent)
        }
        is PaymentEvent.ExchangeUndone -> {
            // Consumed before the delete is dispatched, so the same undo is not turned into a
            // second DeleteOrder.
            paymentScreenModel.onAction(PaymentAction.ConsumeEvent)
            catalogScreenModel.onAction(
                CatalogAction.DeleteOrder(event.orderId, event.businessId, event.message)
            )
            // Runs after the delete is dispatched; "exchange-undone" is the reason passed with the
            // push request.
            backgroundSyncManager.requestPushNow("exchange-undone")
        }
        // No pending event: nothing to do.
        null -> Unit
    }
}
