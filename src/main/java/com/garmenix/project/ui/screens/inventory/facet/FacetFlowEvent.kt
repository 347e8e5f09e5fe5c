/*
 * Event type for facet flows; its sole variant carries snackbar text.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.ui.utils.UiEvent

sealed interface FacetFlowEvent : UiEvent {
    data class ShowSnackbar(val message: String) : FacetFlowEvent
}
