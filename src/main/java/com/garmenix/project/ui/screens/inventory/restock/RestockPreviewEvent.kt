/*
 * Defines the one-shot effects the preview screen runs: showing a snackbar message or leaving the
 * restock flow.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.ui.utils.UiEvent

sealed interface RestockPreviewEvent : UiEvent {
    data class ShowSnackbar(val message: String) : RestockPreviewEvent
    data object NavigateAway : RestockPreviewEvent
}
