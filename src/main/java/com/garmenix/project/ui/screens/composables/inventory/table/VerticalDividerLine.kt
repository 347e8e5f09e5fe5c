/*
 * Draws a thin vertical divider line, half a dp wide and 10 dp tall, in the theme's
 * outline-variant colour.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun VerticalDividerLine() {
    // The Box has no content, so its size comes only from the width and height modifiers.
    Box(
        modifier = Modifier
            .width(0.5.dp)
            .height(10.dp)
            .background(MaterialTheme.colorScheme.outlineVariant)
    )
}
