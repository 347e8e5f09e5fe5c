/*
 * Wraps content in a rounded, bordered surface. Its fill defaults to the theme's card colour, and
 * the caller can set its inner padding.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.oraSemanticColors

/** Bordered card of the desktop layouts; padding 0 lets tables reach the card's edges. */
@Composable
fun DesktopCard(
    modifier: Modifier = Modifier,
    padding: Dp = 20.dp,
    containerColor: Color = oraSemanticColors().card,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The colours are read again here for the border; only the fill can be overridden, through
    // containerColor.
    val colors = oraSemanticColors()
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = containerColor,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        // Padding is applied inside the surface, so the border and the rounded corners always sit
        // at the outer edge, whatever padding is passed.
        Column(modifier = Modifier.padding(padding), content = content)
    }
}
