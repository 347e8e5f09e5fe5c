/*
 * Clears a pending navigation event by sending ConsumeEvent to the authentication model, so that
 * event is not handled again.
 */
package com.garmenix.project.ui.screens.authentication

import androidx.compose.runtime.State

internal suspend fun consumeAuthEventEffect(
    authenticationScreenModel: AuthenticationScreenModel,
    authStateDelegate: State<AuthenticationUiState>,
) {
    when (authStateDelegate.value.event) {
        // Only these three events are consumed. Any other event stays in the state.
        AuthenticationEvent.NavigateToDashboard,
        AuthenticationEvent.NavigateToAuth,
        AuthenticationEvent.NavigateToResetPassword,
        -> {
            authenticationScreenModel.onAction(action = AuthenticationAction.ConsumeEvent)
        }

        else -> {}
    }
}
