package com.garmenix.project.ui.screens.orders

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

/**
 * Shows the pending [OrderEvent] as a snackbar and consumes it once the snackbar is done. Nothing
 * happens when there is no pending event.
 */
internal suspend fun showOrderEventSnackbar(
    snackbarHostState: SnackbarHostState,
    orderScreenModel: OrderScreenModel,
    orderState: State<OrderUiState>,
) {
    val event = orderState.value.event ?: return
    when (event) {
        is OrderEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(message = event.message, duration = event.duration)
            // Consumed only after showSnackbar returns on dismissal; if the coroutine is cancelled
            // first, the event stays pending and is shown again.
            orderScreenModel.onAction(OrderAction.ConsumeEvent)
        }
    }
}
