/*
 * Screen outputs: either a snackbar message to show or a payload-free signal to open upgrade.
 */
package com.garmenix.project.ui.screens.storesettings.customers

import com.garmenix.project.ui.utils.UiEvent

sealed interface CustomerSettingsEvent : UiEvent {
    data class ShowSnackbar(val message: String) : CustomerSettingsEvent
    data object OpenUpgrade : CustomerSettingsEvent
}
