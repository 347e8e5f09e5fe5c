/*
 * Declares the one-off events the customer profile screen can emit: a snackbar message and a
 * Deleted notice.
 */
package com.garmenix.project.ui.screens.customers.profile

import com.garmenix.project.ui.utils.UiEvent

sealed interface CustomerProfileEvent : UiEvent {
    data class ShowSnackbar(val message: String) : CustomerProfileEvent
    data class Deleted(val message: String) : CustomerProfileEvent
}
