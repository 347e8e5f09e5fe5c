/*
 * One-off UI events for the stock tracker screen; a snackbar message is the only one defined.
 */
package com.garmenix.project.ui.screens.stocktracker

import com.garmenix.project.ui.utils.UiEvent

sealed interface StockTrackerEvent : UiEvent {

    data class ShowSnackbar(val message: String) : StockTrackerEvent
}
