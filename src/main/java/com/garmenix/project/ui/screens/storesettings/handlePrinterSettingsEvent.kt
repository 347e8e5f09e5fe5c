/*
 * Reacts to the pending one-off event in the printer settings UI state by showing a snackbar or
 * opening the subscription screen. Each handled event is first acknowledged with ConsumeEvent, and
 * the function suspends while a snackbar is shown.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import cafe.adriel.voyager.navigator.Navigator

import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsAction
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsEvent
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsScreenModel
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsUiState

private suspend fun handlePrinterSettingsEvent(
    printerSettingsScreenModel: PrinterSettingsScreenModel,
    snackbarHostState: SnackbarHostState,
    navigator: Navigator,
    printerSettingsState: State<PrinterSettingsUiState>
) {
    when (val event = printerSettingsState.value.event) {
        is PrinterSettingsEvent.ShowSnackbar -> {
            // Consuming before showSnackbar, which suspends until dismissal, clears the event
            // while the message is still on screen.
            printerSettingsScreenModel.onAction(PrinterSettingsAction.ConsumeEvent)
            snackbarHostState.showSnackbar(message = event.message)
        }

        // This also consumes first, then pushes the subscription screen with "Growth".
        PrinterSettingsEvent.OpenUpgrade -> {
            printerSettingsScreenModel.onAction(PrinterSettingsAction.ConsumeEvent)
            navigator.push(SubscriptionScreen("Growth"))
        }

        // There is no pending event, so nothing happens.
        null -> Unit
    }
}
