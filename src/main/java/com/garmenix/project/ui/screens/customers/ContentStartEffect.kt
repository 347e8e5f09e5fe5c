/*
 * Sends Start to the customers model with the business id and the active user's id; with no active
 * user, the id is an empty string.
 */
package com.garmenix.project.ui.screens.customers

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.user.UserUiState

internal fun contentStartEffect(
    businessId: String?,
    screenModel: CustomersScreenModel,
    userState: State<UserUiState>
) {
    // A null business id sends no action.
    val currentBusinessId = businessId ?: return
    val userId = userState.value.currentActiveUser?.userId.orEmpty()
    screenModel.onAction(CustomersAction.Start(currentBusinessId, userId))
}
