/*
 * One-off list outcomes: show a snackbar message, or navigate to receiving a request by id.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.ui.utils.UiEvent

sealed interface RestockRequestListEvent : UiEvent {
    data class ShowSnackbar(val message: String) : RestockRequestListEvent
    data class NavigateToReceiving(val requestId: String) : RestockRequestListEvent
}
