/*
 * Sends a Start action with the business id and selected customer id to the profile model; if
 * either is null, nothing is sent.
 */
package com.garmenix.project.ui.screens.customers

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileAction
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileScreenModel

internal fun contentProfileEffect(
    businessId: String?,
    state: State<CustomersUiState>,
    profileScreenModel: CustomerProfileScreenModel
) {
    // The selection is read once, at call time, so a later selection needs another call.
    val selectedCustomerId = state.value.selectedCustomerId ?: return
    businessId?.let { currentBusinessId ->
        profileScreenModel.onAction(
            CustomerProfileAction.Start(currentBusinessId, selectedCustomerId)
        )
    }
}
