/*
 * One-shot events from the return screen model: a snackbar message, or an exchange start carrying
 * the new order and its credit.
 */
package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.ui.utils.UiEvent

sealed interface OrderReturnEvent : UiEvent {
    data class ShowSnackbar(val message: String) : OrderReturnEvent
    data class ExchangeStarted(
        val exchangeOrderId: String,
        val businessId: String,
        val userId: String,
        val credit: Double
    ) : OrderReturnEvent
}
