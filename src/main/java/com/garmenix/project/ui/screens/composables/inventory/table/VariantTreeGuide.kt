/*
 * Draws a narrow vertical connector for a tree of variants: a thin line, then a round dot in the
 * primary color (50 percent corners make it a circle), then a fainter line.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The fixed sizes give a total height of 8 + 6 + 8 = 22dp, while the caller's modifier is applied
 * before the 14dp width.
 */
@Composable
fun VariantTreeGuide(modifier: Modifier = Modifier) {
    // Top arrangement with no spacing keeps the three pieces touching, so the line runs unbroken
    // through the dot, and centering aligns the 1dp lines with the 6dp dot's middle.
    Column(
        modifier = modifier.width(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Parte superior de la linea
        Box(
            Modifier
                .width(1.dp)
                .height(8.dp)
                .background(MaterialTheme.colorScheme.outlineVariant),
        )
        // Punto que sostiene la ramificacion
        Box(
            Modifier
                .size(6.dp)
                .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(50)),
        )
        // Parte inferior
        Box(
            Modifier
                .width(1.dp)
                .height(8.dp)
                .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f)),
        )
    }
}
