/*
 * When the authentication state carries a NavigateToAuth event, this consumes it and replaces the
 * whole back stack with a new sign-in screen. It uses the root navigator when one is given and
 * otherwise the local one.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationEvent
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.authentication.SignInScreen

internal fun navigateToAuthIfNeeded(
    authenticationScreenModel: AuthenticationScreenModel,
    rootNavigator: Navigator?,
    navigator: Navigator,
    authState: State<AuthenticationUiState>,
) {
    val authEvent = authState.value.event
    // Any other event, or none, is left untouched for other handlers.
    if (authEvent == AuthenticationEvent.NavigateToAuth) {
        authenticationScreenModel.onAction(AuthenticationAction.ConsumeEvent)
        (rootNavigator ?: navigator).replaceAll(SignInScreen())
    }
}
