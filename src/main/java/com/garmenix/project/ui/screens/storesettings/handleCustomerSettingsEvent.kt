/*
 * Reacts to the pending one-off event in the customer settings UI state by showing a snackbar or
 * opening the subscription screen. In both cases it sends ConsumeEvent back to the screen model.
 * It suspends while the snackbar is shown.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import cafe.adriel.voyager.navigator.Navigator

import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsAction
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsEvent
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsScreenModel
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsUiState

private suspend fun handleCustomerSettingsEvent(
    snackbarHostState: SnackbarHostState,
    customerSettingsScreenModel: CustomerSettingsScreenModel,
    navigator: Navigator,
    customerSettingsState: State<CustomerSettingsUiState>
) {
    when (val event = customerSettingsState.value.event) {
        is CustomerSettingsEvent.ShowSnackbar -> {
            // showSnackbar suspends until the snackbar is dismissed or times out, so ConsumeEvent
            // is sent only afterwards.
            snackbarHostState.showSnackbar(message = event.message)
            customerSettingsScreenModel.onAction(CustomerSettingsAction.ConsumeEvent)
        }

        // The event is consumed before the subscription screen is pushed with the argument
        // "Growth".
        CustomerSettingsEvent.OpenUpgrade -> {
            customerSettingsScreenModel.onAction(CustomerSettingsAction.ConsumeEvent)
            navigator.push(SubscriptionScreen("Growth"))
        }

        // There is no pending event, so nothing happens.
        null -> Unit
    }
}
