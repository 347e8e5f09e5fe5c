/*
 * Reacts to the pending authentication event by navigating where needed and then consuming it, so
 * the same event is not handled again on the next call.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationEvent
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.authentication.SignInScreen

internal fun handleAuthenticationEvent(
	navigator: Navigator,
	authenticationScreenModel: AuthenticationScreenModel,
	authState: State<AuthenticationUiState>
) {
	when (authState.value.event) {
		AuthenticationEvent.NavigateToAuth -> {
			// Replaces the whole back stack with sign-in, so back navigation cannot return to
			// signed-in screens.
			navigator.replaceAll(SignInScreen())
			authenticationScreenModel.onAction(AuthenticationAction.ConsumeEvent)
		}

		// Dashboard and reset-password events are only consumed here; any other event value is
		// left untouched.
		AuthenticationEvent.NavigateToDashboard -> {
			authenticationScreenModel.onAction(AuthenticationAction.ConsumeEvent)
		}

		AuthenticationEvent.NavigateToResetPassword -> {
			authenticationScreenModel.onAction(AuthenticationAction.ConsumeEvent)
		}

		else -> Unit
	}
}
