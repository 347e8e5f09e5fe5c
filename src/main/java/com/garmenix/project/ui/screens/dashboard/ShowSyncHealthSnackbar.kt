/*
 * Turns a pending sync health snackbar event into a shown message, then clears it on the screen
 * model. A null event does nothing.
 */
package com.garmenix.project.ui.screens.dashboard

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthAction
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthEvent
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthScreenModel
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthUiState

/** Shows a pending sync health event in the shared dashboard snackbar host, then consumes it. */
suspend fun showSyncHealthSnackbar(
  syncSnackbarHostState: SnackbarHostState,
  syncHealthScreenModel: SyncHealthScreenModel,
  syncHealthState: State<SyncHealthUiState>,
) {
  when (val event = syncHealthState.value.event) {
    is SyncHealthEvent.ShowSnackbar -> {
      // showSnackbar suspends until the snackbar is dismissed, so the event is consumed only after
      // it has been shown. If the coroutine is cancelled first, ConsumeEvent is never sent.
      syncSnackbarHostState.showSnackbar(message = event.message)
      syncHealthScreenModel.onAction(SyncHealthAction.ConsumeEvent)
    }

    null -> Unit
  }
}
