/*
 * Triggers a one-time fetch of all businesses for the signed-in user once the caller signals it is
 * ready.
 */
package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState

internal suspend fun fetchBusinesses(
    readyToFetch: Boolean,
    businessScreenModel: BusinessScreenModel,
    businessState: State<BusinessUiState>,
    authState: State<AuthenticationUiState>
) {
    if (readyToFetch && !businessState.value.businessesFetched) {
        // The `!!` throws if currentUserId is null, so readyToFetch must only be true once a user
        // is signed in.
        businessScreenModel.onAction(BusinessAction.GetAllBusinesses(authState.value.currentUserId!!))
    }
}
