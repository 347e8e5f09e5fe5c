/*
 * Shows a destructive confirmation dialog for resetting all authentication settings to their
 * defaults, handing the caller's callbacks straight to OraConfirmDialog; the confirm button stays
 * disabled while canReset is false.
 */
package com.garmenix.project.ui.screens.profile.composables.authenticationManagement

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog

@Composable
fun ResetAuthSettingsDialog(
    canReset: Boolean,
    onConfirmReset: () -> Unit,
    onDismiss: () -> Unit,
) {
    OraConfirmDialog(
        title = "Reset to Defaults",
        message = "Are you sure you want to reset all authentication settings to their default values? This action cannot be undone.",
        confirmLabel = "Reset",
        onConfirm = onConfirmReset,
        onDismiss = onDismiss,
        destructive = true,
        confirmEnabled = canReset,
    )
}
