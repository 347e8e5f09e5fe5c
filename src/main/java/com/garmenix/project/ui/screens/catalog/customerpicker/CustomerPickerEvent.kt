/*
 * Describes the one-shot outcomes the picker leaves in its state: start an order, change an
 * order's customer, or show a message.
 */
package com.garmenix.project.ui.screens.catalog.customerpicker

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.ui.utils.UiEvent

sealed interface CustomerPickerEvent : UiEvent {
    /**
     * A null customer starts the order without one, as after a skip, a clear or the HIDE rule.
     */
    data class StartOrder(
        val customer: CustomerDomain?,
        val message: String? = null,
        val withUsualItems: Boolean = false,
    ) : CustomerPickerEvent

    data class ChangeOrderCustomer(
        val orderId: String,
        val customer: CustomerDomain?,
        val message: String? = null,
    ) : CustomerPickerEvent

    data class ShowSnackbar(val message: String) : CustomerPickerEvent
}
