/*
 * Shows the sign-up flow by combining the authentication and user screen models. It collects both
 * models' state and works out dark mode from the stored theme preference and the system setting.
 * Form steps go to MultiStepRegistration, which sends its actions straight to the authentication
 * model. A successful login swaps the whole back stack for the sign-in screen, and any auth error
 * appears in a dialog.
 */
package com.garmenix.project.ui.screens.authentication

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.ui.screens.composables.authentication.registration.MultiStepRegistration
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

class SignUpScreen : Screen {

	@OptIn(ExperimentalMaterial3Api::class)
	@Composable
	override fun Content() {

		val navigator = LocalNavigator.currentOrThrow
		val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
		val userScreenModel = koinScreenModel<UserScreenModel>()

		val authState by authenticationScreenModel.state.collectAsState()
		val userState by userScreenModel.state.collectAsState()

		val systemDark = isSystemInDarkTheme()
		// Until the preference flow emits, LIGHT is used, so the first frame can render light even
		// when dark is stored.
		val themeMode by userState.themeMode.collectAsState(ThemeMode.LIGHT)

		val isDarkMode = when (themeMode) {
			ThemeMode.DARK -> true
			ThemeMode.LIGHT -> false
			// SYSTEM follows the device setting, which is read on every recomposition.
			ThemeMode.SYSTEM -> systemDark
		}

		//observe dark mode preference
		LaunchedEffect(Unit) { userScreenModel.onAction(UserAction.ObserveDarkMode) }

		/** navigate if successful sign up **/
		LaunchedEffect(authState.isLoggedIn) {
			if (authState.isLoggedIn) {
				// replaceAll clears the back stack, so pressing back cannot return to the sign-up
				// form.
				navigator.replaceAll(SignInScreen())
			}
		}

		/** consume navigation events **/
		LaunchedEffect(authState.event) {
			when (authState.event) {
				AuthenticationEvent.NavigateToDashboard, AuthenticationEvent.NavigateToAuth, AuthenticationEvent.NavigateToResetPassword -> {
					// This screen does not navigate on these events; it only reports them as
					// consumed.
					authenticationScreenModel.onAction(AuthenticationAction.ConsumeEvent)
				}

				else -> Unit
			}
		}

		/** error dialog **/
		if (authState.showErrorDialog) {
			// Both dismissing and pressing OK send ToggleErrorDialog(false), so the model alone
			// controls whether the dialog is visible.
			AlertDialog(onDismissRequest = { authenticationScreenModel.onAction(AuthenticationAction.ToggleErrorDialog(false)) },
				confirmButton = {
					TextButton(onClick = { authenticationScreenModel.onAction(AuthenticationAction.ToggleErrorDialog(false)) }) {
						Text("OK")
					}
				},
				title = { Text("Error") },
				text = {
					authState.error?.let {
						// With a null error, the dialog shows only its title and button.
						Text(
							text = it, style = MaterialTheme.typography.bodyMedium
						)
					}
				})
		}

		MultiStepRegistration(
			navigator = navigator,
			onAction = authenticationScreenModel::onAction,
			authState = authState,
			isDarkMode = isDarkMode
		)

	}
}
