/*
 * Defines the one-off events the orders screen emits, currently only a snackbar request.
 */
package com.garmenix.project.ui.screens.orders

import androidx.compose.material3.SnackbarDuration
import com.garmenix.project.ui.utils.UiEvent

sealed interface OrderEvent : UiEvent {
    /**
     * Duration defaults to Short when omitted.
     */
    data class ShowSnackbar(
        val message: String,
        val duration: SnackbarDuration = SnackbarDuration.Short
    ) : OrderEvent
}
