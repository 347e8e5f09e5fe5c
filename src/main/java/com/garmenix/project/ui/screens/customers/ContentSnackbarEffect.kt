/*
 * Shows the message of a pending ShowSnackbar event from the editor state, then sends ConsumeEvent
 * back to the editor model.
 */
package com.garmenix.project.ui.screens.customers

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorEvent
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorUiState

internal suspend fun contentSnackbarEffect(
    snackbarHostState: SnackbarHostState,
    editorScreenModel: RegularOrderEditorScreenModel,
    editorState: State<RegularOrderEditorUiState>
) {
    when (val event = editorState.value.event) {
        is RegularOrderEditorEvent.ShowSnackbar -> {
            // showSnackbar suspends until the snackbar is dismissed or times out, so ConsumeEvent
            // is sent only after that; if the coroutine is cancelled first, ConsumeEvent is
            // skipped.
            snackbarHostState.showSnackbar(message = event.message)
            editorScreenModel.onAction(RegularOrderEditorAction.ConsumeEvent)
        }

        // With no pending event, nothing is shown and no action is sent.
        null -> Unit
    }
}
