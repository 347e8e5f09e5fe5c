/*
 * Draws one bold, small table heading in the theme's on-surface-variant color with widened letter
 * spacing.
 */
package com.garmenix.project.ui.screens.inventory.restock.preview

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * The modifier has no default, so each caller sets the heading's size and placement. Alignment
 * defaults to start.
 */
@Composable
fun RestockTableHeading(
    text: String,
    modifier: Modifier,
    textAlign: TextAlign = TextAlign.Start,
) {
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.8.sp,
        textAlign = textAlign,
    )
}
