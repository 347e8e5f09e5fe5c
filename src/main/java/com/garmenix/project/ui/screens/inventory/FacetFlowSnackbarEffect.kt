/*
 * Takes the facet flow event from the state value read at call time; a ShowSnackbar event is shown
 * as a short snackbar, then ConsumeEvent goes to the screen model.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowEvent
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

internal suspend fun facetFlowSnackbarEffect(
  snackbarHostState: SnackbarHostState,
  facetFlowScreenModel: FacetFlowScreenModel,
  facetFlowState: State<FacetFlowUiState>,
): Unit {
  val state: FacetFlowUiState = facetFlowState.value
  when(val e = state.event) {
    is FacetFlowEvent.ShowSnackbar -> {
      snackbarHostState.showSnackbar(message = e.message,
          duration = SnackbarDuration.Short)
      facetFlowScreenModel.onAction(FacetFlowAction.ConsumeEvent)
    }
    // A null event means nothing is pending, so no snackbar is shown and no action is sent.
    null -> Unit
  }
}
