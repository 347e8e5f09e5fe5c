/*
 * Shows an alert dialog in which a tap outside or a back press calls onSkipClick, the same as "Not
 * now". The dialog hides only when the caller stops composing it, so closing it after either
 * choice is up to the caller.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Offers fingerprint unlock once after sign-in; either choice closes the prompt. */
@Composable
fun BiometricSetupPrompt(
    onEnableClick: () -> Unit,
    onSkipClick: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onSkipClick,
        title = { Text("Unlock with your fingerprint?") },
        text = { Text("Use your fingerprint instead of your PIN to unlock Ora on this device.") },
        confirmButton = { TextButton(onClick = onEnableClick) { Text("Turn on") } },
        dismissButton = { TextButton(onClick = onSkipClick) { Text("Not now") } },
    )
}
