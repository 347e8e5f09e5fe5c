/*
 * For a logged-in user, waits fifteen seconds and then marks the business fetch as failed and
 * shows an error if businesses are still loading or were never fetched.
 */
package com.garmenix.project.ui.screens.authentication

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garmenix.project.ui.screens.business.BusinessScreenModel

import kotlinx.coroutines.delay

internal suspend fun businessFetchTimeoutEffect(
    businessScreenModel: BusinessScreenModel,
    authenticationScreenModel: AuthenticationScreenModel,
    authStateDelegate: State<AuthenticationUiState>,
    businessFetchFailedDelegate: MutableState<Boolean>,
) {
    // Login is checked only before the wait, so signing out during the delay does not skip the
    // check.
    if (!authStateDelegate.value.isLoggedIn) return

    // Wait 15 seconds for business fetch to complete
    delay(15000)

    // Check if business fetch is still in progress or failed
    val businessState = businessScreenModel.state.value
    // The state is read once, after the delay.
    if (businessState.isLoading || !businessState.businessesFetched) {
        businessFetchFailedDelegate.value = true
        authenticationScreenModel.onAction(
            AuthenticationAction.ShowError("Unable to load your business data. Please check your connection and try again."),
        )
    }
}
