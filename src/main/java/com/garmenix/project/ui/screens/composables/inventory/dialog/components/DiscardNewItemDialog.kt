/*
 * Asks the user to confirm discarding an unsaved new item, with the confirm action wired to
 * onDiscard and the dismiss action wired to onKeepEditing.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog

@Composable
fun DiscardNewItemDialog(
    itemLabel: String,
    onKeepEditing: () -> Unit,
    onDiscard: () -> Unit
) {
    // itemLabel is lowercased for the title, so "Shirt" yields "Discard this shirt?"; destructive
    // is set because confirming drops the entered data.
    OraConfirmDialog(
        title = "Discard this ${itemLabel.lowercase()}?",
        message = "It hasn't been saved yet. What you've entered will be lost.",
        confirmLabel = "Discard",
        onConfirm = onDiscard,
        onDismiss = onKeepEditing,
        dismissLabel = "Keep editing",
        destructive = true
    )
}
