/*
 * Handles the profile model's pending one-shot event. A deletion consumes the event and leaves the
 * screen. A snackbar request shows its message before consuming the event. A null event is
 * ignored.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator

internal suspend fun CustomerProfileScreenModel.handleProfileEvent(
  snackbarHostState: SnackbarHostState,
  navigator: Navigator,
  uiState: State<CustomerProfileUiState>,
) {
  when (val event = uiState.value.event) {
    null -> Unit
    is CustomerProfileEvent.Deleted -> {
      // This branch consumes the event before popping, the reverse of the snackbar branch.
      onAction(CustomerProfileAction.ConsumeEvent)
      navigator.pop()
    }

    is CustomerProfileEvent.ShowSnackbar -> {
      snackbarHostState.showSnackbar(event.message)
      onAction(CustomerProfileAction.ConsumeEvent)
    }
  }
}
