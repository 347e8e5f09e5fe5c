/*
 * Draws an 18 dp rounded tri-state checkbox for inventory table rows, where the ToggleableState
 * picks the fill, the border and an inner mark, and clicks are wired only when a handler is given.
 * Off shows a transparent box with a faded outline, while On and Indeterminate share a filled
 * primary box.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp

@Composable
fun InventorySelectionCheckbox(
    state: ToggleableState,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(6.dp)
    // Only Off stays unfilled, so Indeterminate gets the same primary fill as On, which the
    // onPrimary bar below relies on for contrast.
    val containerColor = if (state == ToggleableState.Off) Color.Transparent else MaterialTheme.colorScheme.primary
    val borderColor = if (state == ToggleableState.Off) {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
    } else {
        MaterialTheme.colorScheme.primary
    }

    // A null onClick adds no clickable modifier, which leaves a display-only box with no click
    // handling.
    Box(
        modifier = modifier
            .size(18.dp)
            .clip(shape)
            .background(containerColor)
            .border(1.5.dp, borderColor, shape)
            .then(onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // At most one mark is drawn: a check for On, an 8 by 2 dp bar for Indeterminate, and
        // nothing for Off.
        if (state == ToggleableState.On) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
        if (state == ToggleableState.Indeterminate) {
            Box(
                modifier = Modifier
                    .size(width = 8.dp, height = 2.dp)
                    .background(MaterialTheme.colorScheme.onPrimary),
            )
        }
    }
}
