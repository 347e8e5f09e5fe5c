package com.garmenix.project.ui.screens.customers

import com.garmenix.project.ui.utils.UiEvent

/**
 * Both events carry a message string alongside their other data.
 */
sealed interface CustomersEvent : UiEvent {
    data class ShowSnackbar(val message: String) : CustomersEvent
    /** A customer to open, with a message to show. */
    data class OpenCustomer(val customerId: String, val message: String) : CustomersEvent
}
