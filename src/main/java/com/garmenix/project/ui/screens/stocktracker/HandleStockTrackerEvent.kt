/*
 * Shows any pending snackbar event from the stock tracker state, then tells the screen model to
 * consume it so it is not shown again.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

internal suspend fun handleStockTrackerEvent(
    snackbarHostState: SnackbarHostState,
    screenModel: StockTrackerScreenModel,
    state: State<StockTrackerUiState>,
) {
    when (val event = state.value.event) {
        null -> Unit
        is StockTrackerEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(event.message)
            // Sent only once the snackbar closes, because showSnackbar suspends until then.
            screenModel.onAction(StockTrackerAction.ConsumeEvent)
        }
    }
}
