/*
 * Reads the facet flow's current event once, shows a snackbar event, then acknowledges it with
 * ConsumeEvent.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowEvent
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

private suspend fun showFacetSnackbar(
    snackbarHostState: SnackbarHostState,
    facetFlowScreenModel: FacetFlowScreenModel,
    facetFlowState: State<FacetFlowUiState>,
) {
    when (val event = facetFlowState.value.event) {
        is FacetFlowEvent.ShowSnackbar -> {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the consume
            // action waits for that.
            snackbarHostState.showSnackbar(event.message)
            facetFlowScreenModel.onAction(FacetFlowAction.ConsumeEvent)
        }
        // With no pending event, nothing is shown or consumed.
        null -> Unit
    }
}
