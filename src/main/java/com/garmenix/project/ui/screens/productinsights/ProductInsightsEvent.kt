/*
 * Declares the Product Insights screen's events as a sealed UiEvent family; its single case
 * carries a snackbar message.
 */
package com.garmenix.project.ui.screens.productinsights

import com.garmenix.project.ui.utils.UiEvent

// ---------------------------------------------------------------------------
// Events
// ---------------------------------------------------------------------------

sealed interface ProductInsightsEvent : UiEvent {
    data class ShowSnackbar(val message: String) : ProductInsightsEvent
}
