/*
 * One-off UI events for the authentication screens: show a snackbar message, or go to the
 * dashboard, auth or password reset.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.ui.utils.UiEvent

sealed interface AuthenticationEvent : UiEvent {
    data class ShowSnackbar(val message: String) : AuthenticationEvent
    data object NavigateToDashboard : AuthenticationEvent
    data object NavigateToAuth : AuthenticationEvent
    data object NavigateToResetPassword : AuthenticationEvent
}
