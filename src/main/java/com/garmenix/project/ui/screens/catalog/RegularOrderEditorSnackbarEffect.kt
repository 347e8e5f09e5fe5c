/*
 * Shows the message carried by the regular-order editor's ShowSnackbar event, then tells the
 * editor model to consume that event. A null event does nothing.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorEvent
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorUiState

internal suspend fun regularOrderEditorSnackbarEffect(
    snackbarHostState: SnackbarHostState,
    regularOrderEditorScreenModel: RegularOrderEditorScreenModel,
    regularOrderEditorState: State<RegularOrderEditorUiState>
) {
    when (val event = regularOrderEditorState.value.event) {
        is RegularOrderEditorEvent.ShowSnackbar -> {
            // showSnackbar suspends until the snackbar is dismissed, so ConsumeEvent runs only
            // afterwards. If the coroutine is cancelled while the snackbar is shown, the consume
            // step is skipped and the event remains set.
            snackbarHostState.showSnackbar(event.message)
            regularOrderEditorScreenModel.onAction(RegularOrderEditorAction.ConsumeEvent)
        }

        null -> Unit
    }
}
