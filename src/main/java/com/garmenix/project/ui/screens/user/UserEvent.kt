package com.garmenix.project.ui.screens.user

import com.garmenix.project.ui.utils.UiEvent

/**
 * Being sealed, its implementations must be in this module and package.
 */
sealed interface UserEvent : UiEvent {
    /** An error to show once, e.g. in a snackbar. */
    data class ShowError(val message: String) : UserEvent
}
