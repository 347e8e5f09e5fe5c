/*
 * Draws a compact close-icon button that removes one product line from a restock request by
 * handing each click straight to the caller's onRemove callback.
 */
package com.garmenix.project.ui.screens.inventory.restock.builder

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RestockRemoveLineButton(
    productName: String,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    IconButton(
        onClick = onRemove,
        modifier = modifier.size(32.dp),
    ) {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Remove $productName from request",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
