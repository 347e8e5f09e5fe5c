/*
 * Draws a rounded, bordered row with a minus button, the current integer and a plus button. It
 * keeps no state of its own: each tap reports value ± 1 through onChange, and the caller must pass
 * the new value back in.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * The buttons disable at the bounds, but value itself is never clamped, so a value outside
 * min..max is shown as given.
 */
@Composable
internal fun NumberStepper(
    value: Int,
    min: Int,
    max: Int,
    decreaseLabel: String,
    increaseLabel: String,
    colors: OraSemanticColors,
    onChange: (Int) -> Unit
) {
    Row(
        modifier = Modifier.border(1.dp, colors.cardBorder, RoundedCornerShape(12.dp)),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The click lambda is remembered keyed on value and onChange, so it is rebuilt whenever
        // either changes and never emits a step from an older value. For example, with value 3 it
        // emits 2.
        IconButton(
            onClick = remember(value, onChange) { { onChange(value - 1) } },
            modifier = Modifier.size(40.dp),
            enabled = value > min
        ) { Icon(Icons.Outlined.Remove, decreaseLabel, tint = if (value > min) colors.text else colors.caption) }
        // The minimum width and monospace font keep one- and two-digit numbers from shifting the
        // buttons.
        Text(
            text = value.toString(),
            modifier = Modifier.widthIn(min = 28.dp),
            color = colors.text,
            fontSize = 15.sp,
            fontFamily = oraMonoFontFamily(),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
        // With value 5 and max 5 this button is disabled, and its icon tint drops from accent to
        // caption.
        IconButton(
            onClick = remember(value, onChange) { { onChange(value + 1) } },
            modifier = Modifier.size(40.dp),
            enabled = value < max
        ) { Icon(Icons.Default.Add, increaseLabel, tint = if (value < max) colors.accent else colors.caption) }
    }
}
