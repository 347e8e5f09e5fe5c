package com.garmenix.project.ui.screens.profile

import androidx.compose.material3.SnackbarDuration
import com.garmenix.project.ui.utils.UiEvent

/**
 * Events for the subscription UI.
 *
 * These represent one-time actions that the UI should react to,
 * such as showing snackbars or reporting a successful purchase.
 */
sealed interface SubscriptionEvent : UiEvent {

    /**
     * Event to display a snackbar message.
     *
     * @param message The message to display.
     * @param duration The duration for which to show the snackbar.
     */
    data class ShowSnackbar(
        val message: String,
        val duration: SnackbarDuration = SnackbarDuration.Short,
    ) : SubscriptionEvent

    /**
     * Event to indicate a successful purchase.
     */
    data object PurchaseSuccess : SubscriptionEvent
}
