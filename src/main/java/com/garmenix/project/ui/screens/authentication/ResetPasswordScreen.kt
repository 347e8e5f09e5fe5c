/*
 * Shows the password-reset form and connects it to two Koin-provided screen models. The
 * authentication model supplies loading, error and password state and emits navigation events. The
 * user model supplies the theme preference. Submitting sends CompletePasswordReset, and a later
 * NavigateToAuth event clears the stack to SignInScreen.
 */
package com.garmenix.project.ui.screens.authentication

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.ui.screens.composables.authentication.ResetPasswordScreenContent
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

class ResetPasswordScreen : Screen {
    @Composable
    override fun Content() {
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val authState by authenticationScreenModel.state.collectAsState()
        val navigator = LocalNavigator.currentOrThrow

//        theme
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val userState by userScreenModel.state.collectAsState()
        val systemDark = isSystemInDarkTheme()
        // The theme mode is a flow inside the user state, so it is collected on its own, and LIGHT
        // is shown until it first emits.
        val themeMode by userState.themeMode.collectAsState(initial = ThemeMode.LIGHT)
        val isDarkMode = when (themeMode) {
            ThemeMode.DARK -> true
            ThemeMode.LIGHT -> false
            // SYSTEM follows the device, so a device in dark theme gives isDarkMode true.
            ThemeMode.SYSTEM -> systemDark
        }
        // Keyed on Unit, so the observe request is sent once when the screen enters composition,
        // not on every recomposition.
        LaunchedEffect(Unit) {
            userScreenModel.onAction(UserAction.ObserveDarkMode)
        }

//        event
        LaunchedEffect(authState.event) {
            if (authState.event == AuthenticationEvent.NavigateToAuth) {
                // replaceAll drops this screen, so Back cannot return to the reset form.
                navigator.replaceAll(SignInScreen())
                authenticationScreenModel.onAction(action = AuthenticationAction.ConsumeEvent)
            } else if (authState.event == AuthenticationEvent.NavigateToResetPassword) {
                // This screen is already showing, so this event is only consumed.
                authenticationScreenModel.onAction(action = AuthenticationAction.ConsumeEvent)
            }
        }

        ResetPasswordScreenContent(
            isLoading = authState.isLoading,
            isError = authState.error,
            userDetail = authState.lastKnownPassword,
            isDarkMode = isDarkMode,
            onCompletePasswordReset = { newPassword ->
                authenticationScreenModel.onAction(action = AuthenticationAction.CompletePasswordReset(newPassword))
            }
        )
    }
}
