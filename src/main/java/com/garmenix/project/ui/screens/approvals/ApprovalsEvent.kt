package com.garmenix.project.ui.screens.approvals

import com.garmenix.project.ui.utils.UiEvent

/** One-shot side effects the screen routes. */
sealed interface ApprovalsEvent : UiEvent {
    /**
     * The message is final text, with no resource id or format arguments.
     */
    data class ShowSnackbar(val message: String) : ApprovalsEvent
    data object OpenStockTracker : ApprovalsEvent
}
