/*
 * Draws a fixed-width, clickable table column header with a one-line bold label and a small arrow
 * showing sort state. The caller owns the sort state and passes it in, and a tap only calls
 * onClick, so the caller decides how the column or direction changes.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun InvSortableHeader(
    text: String,
    width: Dp,
    isSorted: Boolean,
    ascending: Boolean,
    onClick: () -> Unit,
) {
    // The whole width, label and arrow alike, is the tap target.
    Row(
        modifier = Modifier
            .width(width)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.W700,
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
        Icon(
            imageVector = if (isSorted && ascending) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = if (isSorted) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f),
        )
    }
}
