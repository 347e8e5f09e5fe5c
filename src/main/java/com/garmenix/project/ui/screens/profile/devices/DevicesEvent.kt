/*
 * A one-shot event that carries the text for a snackbar.
 */
package com.garmenix.project.ui.screens.profile.devices

import com.garmenix.project.ui.utils.UiEvent

sealed interface DevicesEvent : UiEvent {
    data class ShowSnackbar(val message: String) : DevicesEvent
}
