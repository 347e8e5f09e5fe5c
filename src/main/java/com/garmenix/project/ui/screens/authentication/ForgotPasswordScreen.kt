/*
 * Shows the forgot-password form as a Voyager screen, backed by two screen models that Koin
 * provides. The authentication state supplies the loading flag and whether a reset email was sent.
 * The user state supplies the theme preference, which is resolved here to a single dark-mode flag
 * for the content. Submitting sends a reset action, and dismissing clears the confirmation and
 * then leaves the screen.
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
import com.garmenix.project.ui.screens.composables.authentication.ForgotPasswordScreenContent
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

class ForgotPasswordScreen : Screen {

    @Composable
    override fun Content() {
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val authState by authenticationScreenModel.state.collectAsState()
        val navigator = LocalNavigator.currentOrThrow

        val userScreenModel = koinScreenModel<UserScreenModel>()
        val userState by userScreenModel.state.collectAsState()

        val isSystemInDark = isSystemInDarkTheme()
        // The themeMode flow starts as LIGHT, so the first frames render light until the flow
        // emits, even when the stored choice is DARK.
        val themeMode by userState.themeMode.collectAsState(initial = ThemeMode.LIGHT)
        val isDarkMode = when (themeMode) {
            ThemeMode.DARK -> true
            ThemeMode.LIGHT -> false
            // SYSTEM follows the device setting read during composition, so a device theme change
            // recomposes with the new value.
            ThemeMode.SYSTEM -> isSystemInDark
        }

        // Start observing the theme mode once, when the screen enters composition
        LaunchedEffect(Unit) {
            userScreenModel.onAction(UserAction.ObserveDarkMode)
        }

        ForgotPasswordScreenContent(
            isLoading = authState.isLoading,
            passwordResetEmailSent = authState.passwordResetEmailSent,
            isDarkMode = isDarkMode,
            onBack = { navigator.pop() },
            onSubmit = { email ->
                authenticationScreenModel.onAction(AuthenticationAction.SendPasswordReset(email))
            },
            onDismiss = {
                authenticationScreenModel.onAction(AuthenticationAction.DismissPasswordResetConfirmation)
                navigator.pop()
            }
        )
    }
}
