/*
 * Asks whether to save before leaving, and sends each choice to a callback from the caller. The
 * dialog holds no state, so the caller decides when it shows and must hide it inside these
 * callbacks. Save & Exit is disabled when canSave is false, which leaves Discard or dismissal as
 * the only exits.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun UnsavedChangesDialog(
    canSave: Boolean,
    onSaveAndExit: () -> Unit,
    onDiscard: () -> Unit,
    onDismiss: () -> Unit
) {
    // A back press or a tap outside calls onDismiss, which is separate from onDiscard.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onSaveAndExit, enabled = canSave) {
                Text("Save & Exit")
            }
        },
        dismissButton = {
            TextButton(onClick = onDiscard) {
                Text("Discard", color = MaterialTheme.colorScheme.onSurface)
            }
        },
        title = { Text("Unsaved Changes", color = MaterialTheme.colorScheme.onSurface) },
        text = {
            Text("Save your changes before leaving?")
        },
        containerColor = MaterialTheme.colorScheme.surface,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        textContentColor = MaterialTheme.colorScheme.onSurface
    )
}
