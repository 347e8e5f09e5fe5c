/*
 * Store settings UI events; the only one carries a snackbar message.
 */
package com.garmenix.project.ui.screens.storesettings

import com.garmenix.project.ui.utils.UiEvent

sealed interface StoreSettingsEvent : UiEvent {
    data class ShowSnackbar(val message: String) : StoreSettingsEvent
}
