/*
 * Handles the editor's pending one-shot event. A null event does nothing. A snackbar request shows
 * its message and then tells the editor model that the event is consumed.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorEvent
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorUiState

internal suspend fun handleEditorEvent(
  snackbarHostState: SnackbarHostState,
  editorScreenModel: RegularOrderEditorScreenModel,
  editorState: State<RegularOrderEditorUiState>,
) {
  when (val event = editorState.value.event) {
    null -> Unit
    is RegularOrderEditorEvent.ShowSnackbar -> {
      // showSnackbar suspends until the snackbar is dismissed, so the event is reported as
      // consumed only after the message has left the screen.
      snackbarHostState.showSnackbar(event.message)
      editorScreenModel.onAction(RegularOrderEditorAction.ConsumeEvent)
    }
  }
}
