/*
 * Puts five inventory actions (review, delete, variant edit, bulk edit, service edit) behind a PIN
 * check for the active user. InventoryContentPinGates keeps no state of its own. Each Boolean the
 * caller passes in decides whether a dialog is composed. That action's dismiss and verified
 * callbacks go through the private InventoryPinGate to PinVerificationDialog, which is marked as
 * an inventory adjustment.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.runtime.Composable
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState

// Shows the PIN dialog for the current active user; nothing is shown when no user is active.
@Composable
private fun InventoryPinGate(
    userState: UserUiState,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    onDismiss: () -> Unit,
    onVerified: () -> Unit
) {
    // While the flag is true but there is no active user, nothing is composed; the dialog shows on
    // a later recomposition once a user is present. A false verification result calls nothing
    // here.
    userState.currentActiveUser?.let { activeUser: UserDomain ->
        PinVerificationDialog(
            onDismiss = onDismiss,
            onPinVerified = { isVerified -> if (isVerified) onVerified() },
            userState = userState,
            onUserAction = userScreenModel::onAction,
            user = activeUser,
            authState = authState,
            isInventoryAdjustment = true
        )
    }
}

@Composable
fun InventoryContentPinGates(
    userState: UserUiState,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    showReviewPinVerification: Boolean,
    onReviewDismiss: () -> Unit,
    onReviewVerified: () -> Unit,
    showDeletePinVerification: Boolean,
    onDeleteDismiss: () -> Unit,
    onDeleteVerified: () -> Unit,
    showVariantEditPinVerification: Boolean,
    onVariantEditDismiss: () -> Unit,
    onVariantEditVerified: () -> Unit,
    showBulkEditPinVerification: Boolean,
    onBulkEditDismiss: () -> Unit,
    onBulkEditVerified: () -> Unit,
    showServiceEditPinVerification: Boolean,
    onServiceEditDismiss: () -> Unit,
    onServiceEditVerified: () -> Unit
) {
    // These checks are independent, not else-if, so two true flags compose two dialogs at once. A
    // dialog stays up while its flag is true, so the caller must clear that flag in the matching
    // callbacks.
    if (showReviewPinVerification) {
        InventoryPinGate(userState, userScreenModel, authState, onReviewDismiss, onReviewVerified)
    }
    if (showDeletePinVerification) {
        InventoryPinGate(userState, userScreenModel, authState, onDeleteDismiss, onDeleteVerified)
    }
    if (showVariantEditPinVerification) {
        InventoryPinGate(userState, userScreenModel, authState, onVariantEditDismiss, onVariantEditVerified)
    }
    if (showBulkEditPinVerification) {
        InventoryPinGate(userState, userScreenModel, authState, onBulkEditDismiss, onBulkEditVerified)
    }
    if (showServiceEditPinVerification) {
        InventoryPinGate(userState, userScreenModel, authState, onServiceEditDismiss, onServiceEditVerified)
    }
}
