package com.garmenix.project.ui.screens.profile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

/**
 * Shows the pending one-shot [SubscriptionEvent] from the screen model in the
 * snackbar host, then marks it as consumed.
 */
internal suspend fun handleSubscriptionEvent(
    snackbarHostState: SnackbarHostState,
    screenModel: SubscriptionScreenModel,
    subscriptionState: State<SubscriptionUiState>,
) {
    // Reads the event once per call; null means nothing is pending, so nothing is shown.
    when (val event = subscriptionState.value.event) {
        is SubscriptionEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(
                message = event.message,
                duration = event.duration,
            )
            // Sent only after showSnackbar returns, once the snackbar is dismissed or times out.
            // If the coroutine is cancelled first, the event stays pending.
            screenModel.onAction(SubscriptionAction.ConsumeEvent)
        }

        SubscriptionEvent.PurchaseSuccess -> {
            snackbarHostState.showSnackbar("Subscription activated!")
            screenModel.onAction(SubscriptionAction.ConsumeEvent)
        }

        null -> {}
    }
}
