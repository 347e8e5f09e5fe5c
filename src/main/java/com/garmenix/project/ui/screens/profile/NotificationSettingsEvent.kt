/*
 * Models the settings screen's single event kind, a snackbar with its message.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.ui.utils.UiEvent

sealed interface NotificationSettingsEvent : UiEvent {
    data class ShowSnackbar(val message: String) : NotificationSettingsEvent
}
