/*
 * Defines the closed set of one-off restock builder events, letting a `when` over them be
 * exhaustive.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.ui.utils.UiEvent

sealed interface RestockBuilderEvent : UiEvent {
    data class ShowSnackbar(val message: String) : RestockBuilderEvent
    data object SavedAndExit : RestockBuilderEvent
    data class NavigateToPreview(val request: RestockRequestDomain) : RestockBuilderEvent
    /**
     * Carries the removed line together with its former list index.
     */
    data class LineRemoved(val line: RestockLineUiItem, val index: Int) : RestockBuilderEvent
}
