/*
 * Reads the profile state's pending event once and reacts to it: a snackbar event is shown, while
 * a deletion first clears the list selection and then shows its message. The event is consumed
 * only after showSnackbar returns, which suspends until the snackbar is dismissed or times out, so
 * it stays pending while shown; null does nothing.
 */
package com.garmenix.project.ui.screens.customers

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileAction
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileEvent
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileScreenModel
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileUiState

// Shows the pending profile event, then marks it consumed.
internal suspend fun customerProfileEventEffect(
    snackbarHostState: SnackbarHostState,
    profileScreenModel: CustomerProfileScreenModel,
    screenModel: CustomersScreenModel,
    profileStateDelegate: State<CustomerProfileUiState>,
) {
    val profileEvent = profileStateDelegate.value.event
    when (profileEvent) {
        is CustomerProfileEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(profileEvent.message)
            profileScreenModel.onAction(CustomerProfileAction.ConsumeEvent)
        }

        is CustomerProfileEvent.Deleted -> {
            // Sets selectedCustomerId to null in the list model before the message appears, so the
            // deleted customer is no longer selected.
            screenModel.onAction(CustomersAction.Select(null))
            snackbarHostState.showSnackbar(profileEvent.message)
            profileScreenModel.onAction(CustomerProfileAction.ConsumeEvent)
        }

        null -> Unit
    }
}
