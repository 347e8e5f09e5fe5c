/*
 * Receiving-screen events; the only variant carries a snackbar message.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.ui.utils.UiEvent

sealed interface RestockReceivingEvent : UiEvent {
    data class ShowSnackbar(val message: String) : RestockReceivingEvent
}
