/*
 * Reacts to the one-shot event in the restock builder UI state by navigating, showing a message,
 * or offering undo for a removed line, and sends ConsumeEvent to the screen model for every
 * non-null event.
 */
package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.State

import kotlinx.coroutines.launch

internal class ContentEventHandler(
    private val navigator: cafe.adriel.voyager.navigator.Navigator,
    private val screenModel: RestockBuilderScreenModel,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val state: State<RestockBuilderUiState>,
    private val snackbarHostState: SnackbarHostState
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        // The event is read once per call, and a null event means there is nothing to do.
        when (val evt = state.value.event) {
            is RestockBuilderEvent.NavigateToPreview -> {
                // Here the screen is pushed before ConsumeEvent is sent, while the other branches
                // consume first.
                navigator.push(RestockPreviewScreen(evt.request))
                screenModel.onAction(RestockBuilderAction.ConsumeEvent)
            }
            is RestockBuilderEvent.ShowSnackbar -> {
                screenModel.onAction(RestockBuilderAction.ConsumeEvent)
                // The snackbar is launched in the constructor's scope because showSnackbar
                // suspends until the snackbar is dismissed, so invoke returns without waiting.
                this.scope.launch { snackbarHostState.showSnackbar(evt.message) }
            }
            RestockBuilderEvent.SavedAndExit -> {
                screenModel.onAction(RestockBuilderAction.ConsumeEvent)
                navigator.pop()
            }
            is RestockBuilderEvent.LineRemoved -> {
                screenModel.onAction(RestockBuilderAction.ConsumeEvent)
                this.scope.launch {
                    // Dismissing any visible snackbar lets the undo prompt show at once instead of
                    // queuing behind it.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    val result = snackbarHostState.showSnackbar(
                        message = "Removed ${evt.line.productName}",
                        actionLabel = "Undo",
                        duration = SnackbarDuration.Short
                    )
                    // Only tapping Undo restores the line at its recorded index, while a timeout
                    // or dismissal leaves it removed.
                    if (result == SnackbarResult.ActionPerformed) {
                        screenModel.onAction(RestockBuilderAction.RestoreLine(evt.line, evt.index))
                    }
                }
            }
            null -> Unit
        }
    }
}
