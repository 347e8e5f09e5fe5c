/*
 * One-shot UI events for the movements screen; currently only a snackbar message.
 */
package com.garmenix.project.ui.screens.movements

import com.garmenix.project.ui.utils.UiEvent

sealed interface MovementsEvent : UiEvent {
    data class ShowSnackbar(val message: String) : MovementsEvent
}
