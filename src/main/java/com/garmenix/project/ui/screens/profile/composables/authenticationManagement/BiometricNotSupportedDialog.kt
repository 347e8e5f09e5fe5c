package com.garmenix.project.ui.screens.profile.composables.authenticationManagement

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Tells the user this device has no fingerprint or face unlock to turn on. */
@Composable
fun BiometricNotSupportedDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
        title = { Text("Biometric unlock unavailable") },
        text = { Text("This device has no fingerprint or face unlock. Staff can still unlock with their PIN.") },
    )
}
