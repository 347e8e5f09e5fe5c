/*
 * Gates switching to another user behind a PIN check. A remembered UserSwitchPinGateState flag
 * decides whether the dialog shows, and the target comes from UserUiState. A verified PIN sends
 * SwitchUser to the screen model, then clears the flag.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState

/**
 * The holder survives recomposition, so a request() stays in effect until dismiss() is called.
 */
@Composable
fun rememberUserSwitchPinGateState(): UserSwitchPinGateState = remember { UserSwitchPinGateState() }

/**
 * Renders the PIN verification dialog for user switching via [state]. On success,
 * dispatches a switch to the target [UserDomain] through the [UserScreenModel]
 * and dismisses the dialog.
 */
@Composable
fun UserSwitchPinGate(
    state: UserSwitchPinGateState,
    userState: UserUiState,
    authState: AuthenticationUiState,
    userScreenModel: UserScreenModel,
) {
    if (state.showPinVerification) {
        // If there is no target user, nothing renders but the flag stays set, so the dialog
        // appears once a target exists.
        val targetUser = userState.targetUser ?: return

        PinVerificationDialog(
            onDismiss = state::dismiss,
            onPinVerified = { isVerified ->
                if (isVerified) {
                    // A failed check changes nothing and leaves the dialog open. Only success
                    // switches and then dismisses.
                    userScreenModel.onAction(UserAction.SwitchUser(targetUser))
                    state.dismiss()
                }
            },
            userState = userState,
            onUserAction = userScreenModel::onAction,
            user = targetUser,
            authState = authState,
        )
    }
}
