/*
 * Wraps the material exposed dropdown with a rounded 16dp shape, the theme surface colour and a
 * 360dp height cap, so callers only supply the open state, a dismiss handler and the items.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Material-style dropdown list. Long lists scroll inside a capped panel
 * instead of growing without limit.
 */
@Composable
fun ExposedDropdownMenuBoxScope.OraExposedDropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // expanded and onDismiss pass straight through, so the caller owns the open flag and must
    // clear it in onDismiss for the menu to close. The caller's modifier is kept, with the height
    // cap chained after it.
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = modifier.heightIn(max = 360.dp),
        shape = RoundedCornerShape(16.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        content = content
    )
}
