package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.ui.utils.UiEvent

/**
 * One-shot payment events for the host to render.
 */
sealed interface PaymentEvent : UiEvent {
    /**
     * Shows a plain message in the host's snackbar. [message] travels with the event.
     */
    data class ShowSnackbar(val message: String) : PaymentEvent

    /**
     * An exchange was undone. Carries the sale's [orderId] and [businessId] together with the
     * [message] to show.
     */
    data class ExchangeUndone(
        val orderId: String,
        val businessId: String,
        val message: String,
    ) : PaymentEvent
}
