/*
 * Shows the store settings snackbar event and tells the screen model to consume it. A snackbar is
 * the only event handled here.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

private suspend fun handleStoreSettingsEvent(
    screenModel: StoreSettingsScreenModel,
    snackbarHostState: SnackbarHostState,
    state: State<StoreSettingsUiState>
) {
    when (val event = state.value.event) {
        is StoreSettingsEvent.ShowSnackbar -> {
            // The event is consumed before showSnackbar suspends until dismissal.
            screenModel.onAction(StoreSettingsAction.ConsumeEvent)
            snackbarHostState.showSnackbar(message = event.message)
        }

        null -> Unit
    }
}
