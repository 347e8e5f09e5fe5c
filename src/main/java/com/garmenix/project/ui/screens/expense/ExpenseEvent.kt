package com.garmenix.project.ui.screens.expense

import com.garmenix.project.ui.utils.UiEvent

/**
 * Events for the expense screen, e.g. showing a message via snackbar.
 */
sealed interface ExpenseEvent : UiEvent {
    /**
     * Two events with the same message compare equal, since this data class compares only message.
     */
    data class ShowSnackbar(val message: String) : ExpenseEvent
}
