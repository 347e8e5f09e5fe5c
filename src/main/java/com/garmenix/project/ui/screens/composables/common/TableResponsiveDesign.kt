/*
 * Draws one bold label-style header cell at a fixed width, so that a header lines up with the
 * table cells below it when both use the same Dp.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

@Composable
fun TableHeaderItem(
    text: String,
    width: Dp,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant
) {
    // The color defaults to onSurfaceVariant, and callers can override it per header.
    Text(
        text = text,
        modifier = Modifier.width(width),
        color = color,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge
    )
}
