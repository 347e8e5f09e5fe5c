/*
 * Shows the pending snackbar event, if there is one, then marks it consumed.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

internal suspend fun movementsEventEffect(
    snackbarHostState: SnackbarHostState,
    screenModel: MovementsScreenModel,
    state: State<MovementsUiState>,
) {
    when (val event = state.value.event) {
        is MovementsEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(event.message)
            // The event is consumed only after showSnackbar returns on dismissal, so the same
            // message is not shown twice.
            screenModel.onAction(MovementsAction.ConsumeEvent)
        }
        null -> Unit
    }
}
