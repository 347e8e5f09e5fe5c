/*
 * Sends a sign-out action when the business state shows enough fetch retries, no connection issue
 * and an empty business list.
 */
package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel

internal suspend fun signOutWhenNoBusinesses(
    authenticationScreenModel: AuthenticationScreenModel,
    businessState: State<BusinessUiState>
) {
    // Sign out once repeated fetches (while online) still returned no business.
    if (
        !businessState.value.connectionIssue &&
        businessState.value.businessFetchRetryCount >= 5 &&
        businessState.value.businesses.isEmpty()
    ) {
        // For example, a retry count of 4 does nothing, and a count of 5 with a connection issue
        // does nothing either.
        authenticationScreenModel.onAction(AuthenticationAction.SignOut)
    }
}
