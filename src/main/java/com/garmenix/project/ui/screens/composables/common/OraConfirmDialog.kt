/*
 * Shows a modal confirm-or-cancel dialog whose colours all come from one semantic colour set. The
 * dialog keeps no state of its own. Tapping outside, the back action and the dismiss button all
 * call onDismiss, so the caller must stop showing the dialog there.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.garmenix.project.domain.utils.userFacingMessage
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun OraConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissLabel: String = "Cancel",
    destructive: Boolean = false,
    confirmEnabled: Boolean = true
) {
    // Read once per composition and shared by both buttons, the title, the message and the dialog
    // background.
    val colors = oraSemanticColors()
    // When destructive is true, only the confirm button's fill changes from accent to negative.
    // Its text stays onAccent in both cases. When confirmEnabled is false, only confirm is
    // disabled and dismissing still works.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onConfirm,
                enabled = confirmEnabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (destructive) colors.negative else colors.accent,
                    contentColor = colors.onAccent
                )
            ) { Text(confirmLabel) }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss
            ) { Text(dismissLabel, color = colors.text) }
        },
        title = { Text(title, color = colors.text, fontWeight = FontWeight.SemiBold) },
        text = { Text(message.userFacingMessage(), color = colors.muted) },
        containerColor = colors.card
    )
}
