/*
 * Draws a compact three-line tile on the theme's tile fill with rounded corners: a small muted
 * label, a larger monospaced value, and a small note line. The caller's value and note colours
 * replace the theme colours only when they are not Color.Unspecified.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

/** A rounded, filled detail tile showing a label, a value and an optional note. */
@Composable
fun ProductInsightsDetailTile(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color = Color.Unspecified,
    note: String? = null,
    noteColor: Color = Color.Unspecified
) {
    val colors = oraSemanticColors()
    // Background comes before padding in the chain, so the fill spans the padded area; swapping
    // them would shrink the fill to the text bounds.
    Column(
        modifier = modifier
            .background(colors.tile, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(label, color = colors.muted, fontSize = 11.sp, maxLines = 1)
        // Color.Unspecified means "use the theme": the value falls back to colors.text, and the
        // note below falls back to colors.muted.
        Text(
            value,
            color = if (valueColor == Color.Unspecified) colors.text else valueColor,
            fontSize = 15.sp, fontFamily = oraMonoFontFamily(), maxLines = 1
        )
        // A blank note keeps the tile height stable when no note is given.
        Text(
            note ?: " ",
            color = if (noteColor == Color.Unspecified) colors.muted else noteColor,
            fontSize = 11.sp, maxLines = 1
        )
    }
}
