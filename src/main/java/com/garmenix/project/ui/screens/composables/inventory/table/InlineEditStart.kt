/*
 * Starts inline editing when asked. If both a user screen model and an auth state are present, it
 * opens the PIN dialog instead of turning edit mode on.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.user.UserScreenModel

private class InlineEditStart(
    private val userScreenModel: UserScreenModel?,
    private val authState: AuthenticationUiState?,
    private val showInlineEditPinDialogDelegate: MutableState<Boolean>,
    private val inlineEditModeDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // With a user context available, editing must be confirmed by PIN first
        if (userScreenModel != null && authState != null) {
            setShowInlineEditPinDialog(showInlineEditPinDialogDelegate, true)
        } else {
            // If either one is null, there is no PIN step, so edit mode turns on directly.
            setInlineEditMode(inlineEditModeDelegate, true)
        }
    }
}
