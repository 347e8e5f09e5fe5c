/*
 * Shows the pending expense event as a snackbar, then tells the screen model the event is
 * consumed.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

internal suspend fun showExpenseEvent(
    snackbarHostState: SnackbarHostState,
    screenModel: ExpenseScreenModel,
    state: State<ExpenseUiState>,
) {
    when (val event = state.value.event) {
        is ExpenseEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(event.message)
            // Sent only after showSnackbar returns, since that call suspends until the snackbar is
            // dismissed or times out; a null event does nothing.
            screenModel.onAction(ExpenseAction.ConsumeEvent)
        }
        null -> Unit
    }
}
