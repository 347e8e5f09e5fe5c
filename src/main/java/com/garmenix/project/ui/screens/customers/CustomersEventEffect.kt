/*
 * Reads the list state's pending event once: a snackbar event is shown, and an open-customer event
 * pushes the profile screen only off desktop before showing its message. The event is consumed
 * after showSnackbar returns, so it stays pending while the snackbar is on screen; null does
 * nothing.
 */
package com.garmenix.project.ui.screens.customers

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileScreen

// Shows the pending list event, then marks it consumed.
internal suspend fun customersEventEffect(
    snackbarHostState: SnackbarHostState,
    screenModel: CustomersScreenModel,
    isDesktop: Boolean,
    navigator: Navigator,
    stateDelegate: State<CustomersUiState>,
) {
    val event = stateDelegate.value.event
    when (event) {
        is CustomersEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(event.message)
            screenModel.onAction(CustomersAction.ConsumeEvent)
        }

        is CustomersEvent.OpenCustomer -> {
            // On desktop nothing is pushed; saveNew has already set the new customer as selected
            // in state.
            if (!isDesktop) {
                navigator.push(CustomerProfileScreen(event.customerId))
            }
            snackbarHostState.showSnackbar(event.message)
            screenModel.onAction(CustomersAction.ConsumeEvent)
        }

        null -> Unit
    }
}
