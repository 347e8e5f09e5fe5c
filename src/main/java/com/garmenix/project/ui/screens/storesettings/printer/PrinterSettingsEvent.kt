/*
 * Defines two UiEvent cases for printer settings: a snackbar carrying its message text, or opening
 * upgrade.
 */
package com.garmenix.project.ui.screens.storesettings.printer

import com.garmenix.project.ui.utils.UiEvent

sealed interface PrinterSettingsEvent : UiEvent {
    data class ShowSnackbar(val message: String) : PrinterSettingsEvent
    data object OpenUpgrade : PrinterSettingsEvent
}
