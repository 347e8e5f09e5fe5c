/*
 * Reacts to a pending navigate-to-auth event by consuming it and replacing the whole navigation
 * stack with the sign-in screen. Any other event leaves the state and navigation unchanged.
 */
package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationEvent
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.authentication.SignInScreen

internal suspend fun navigateToSignIn(
    authenticationScreenModel: AuthenticationScreenModel,
    navigator: Navigator,
    authState: State<AuthenticationUiState>
) {
    if (authState.value.event == AuthenticationEvent.NavigateToAuth) {
        // The event is consumed before navigation, while this screen is still the one shown.
        authenticationScreenModel.onAction(AuthenticationAction.ConsumeEvent)
        // replaceAll clears the back stack, so sign-in becomes the only screen and Back cannot
        // return here.
        navigator.replaceAll(SignInScreen())
    }
}
