/*
 * Renders a clickable rounded tile that stacks a small label, a larger monospaced value and a
 * note. The warn flag switches the background, label and value to the spend and warning colors,
 * while the note stays muted in both states.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun InsightStatTile(
    label: String,
    value: String,
    note: String,
    warn: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = oraSemanticColors()

    // heightIn sets only a 76dp floor, so a two-line note can make the tile taller.
    Surface(
        onClick = onClick,
        modifier = modifier.heightIn(min = 76.dp),
        shape = RoundedCornerShape(12.dp),
        color = if (warn) colors.spendContainer else colors.tile,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                label,
                color = if (warn) colors.warningText else colors.muted,
                fontSize = 11.sp,
                maxLines = 1
            )
            // The value is held to one line with the default overflow, so a long value is clipped
            // without an ellipsis.
            Text(
                value,
                color = if (warn) colors.spend else colors.text,
                fontSize = 17.sp,
                fontFamily = oraMonoFontFamily(),
                maxLines = 1
            )
            // Only the note ellipsizes, after its second line.
            Text(
                note,
                color = colors.muted,
                fontSize = 11.sp,
                lineHeight = 15.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
