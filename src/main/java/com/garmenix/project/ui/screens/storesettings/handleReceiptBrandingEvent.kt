/*
 * Reacts to the pending one-off event in the receipt branding UI state by showing a snackbar or
 * opening the subscription screen. Each handled event is first acknowledged with ConsumeEvent, and
 * the function suspends while a snackbar is shown.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import cafe.adriel.voyager.navigator.Navigator

import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingAction
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingEvent
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingScreenModel
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingUiState

private suspend fun handleReceiptBrandingEvent(
    receiptBrandingScreenModel: ReceiptBrandingScreenModel,
    snackbarHostState: SnackbarHostState,
    navigator: Navigator,
    receiptBrandingState: State<ReceiptBrandingUiState>
) {
    when (val event = receiptBrandingState.value.event) {
        is ReceiptBrandingEvent.ShowSnackbar -> {
            // The event is consumed before showSnackbar suspends, not after the snackbar closes.
            receiptBrandingScreenModel.onAction(ReceiptBrandingAction.ConsumeEvent)
            snackbarHostState.showSnackbar(message = event.message)
        }

        // This also consumes first, then pushes the subscription screen with "Growth".
        ReceiptBrandingEvent.OpenUpgrade -> {
            receiptBrandingScreenModel.onAction(ReceiptBrandingAction.ConsumeEvent)
            navigator.push(SubscriptionScreen("Growth"))
        }

        // There is no pending event, so nothing happens.
        null -> Unit
    }
}
