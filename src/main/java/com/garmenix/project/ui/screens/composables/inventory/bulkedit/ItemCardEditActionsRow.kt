/*
 * Draws a full-width row with undo and redo arrow buttons for an item card editor. The caller
 * holds the history and save state and passes it in as flags and callbacks.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ItemCardEditActionsRow(
    canUndo: Boolean,
    canRedo: Boolean,
    isSaving: Boolean,
    onUndo: () -> Unit,
    onRedo: () -> Unit
) {
    // Arrangement.spacedBy with Alignment.End pushes both buttons to the right edge, 6 dp apart.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {

        IconButton(
            onClick = onUndo,
            enabled = !isSaving && canUndo,
            content = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Undo") }
        )

        IconButton(
            onClick = onRedo,
            enabled = !isSaving && canRedo,
            content = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Redo") }
        )
    }
}
