/*
 * Shows a PIN verification dialog for an action queued in PinProtectedActionState and runs that
 * action only once the PIN is verified; callers request actions on the state and keep the host in
 * the composition.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserUiState

@Composable
fun rememberPinProtectedActionState(): PinProtectedActionState =
    remember { PinProtectedActionState() }

@Composable
fun PinProtectedActionHost(
    state: PinProtectedActionState,
    userState: UserUiState,
    onUserAction: (UserAction) -> Unit,
    currentUser: UserDomain?,
    authState: AuthenticationUiState
) {
    // Nothing is shown without both a pending action and a current user; a null user leaves the
    // action pending.
    val pendingAction = state.pending ?: return
    val user = currentUser ?: return
    PinVerificationDialog(
        onDismiss = state::dismiss,
        onPinVerified = { verified ->
            if (verified) {
                // Clearing before running lets the action request a new protected action without
                // it being wiped; an unverified result leaves the action pending.
                state.dismiss()
                pendingAction()
            }
        },
        userState = userState,
        onUserAction = onUserAction,
        user = user,
        authState = authState
    )
}
