/*
 * Sealed one-off events for the help-tips screen; ShowSnackbar carries its message text.
 */
package com.garmenix.project.ui.screens.helptips

import com.garmenix.project.ui.utils.UiEvent

sealed interface HelpTipsEvent : UiEvent {
    data class ShowSnackbar(val message: String) : HelpTipsEvent
}
