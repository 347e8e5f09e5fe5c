/*
 * Draws a tappable rounded chip whose fill, border, label colour and weight switch on selected,
 * and which fades to 40% opacity when disabled.
 */
package com.garmenix.project.ui.screens.composables.common.sheet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

/** One single-choice chip in a sheet: accent-filled when selected, outlined otherwise. */
@Composable
fun SheetChoiceChip(
    label: String,
    selected: Boolean,
    colors: OraSemanticColors,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // One alpha dims both the accent fill and the label; the unselected card fill and its border
    // are not dimmed.
    val alpha = if (enabled) 1f else 0.4f
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(20.dp),
        color = if (selected) colors.accent.copy(alpha = alpha) else colors.card,
        border = if (selected) null else BorderStroke(1.dp, colors.cardBorder),
    ) {
        // The label uses onAccent over the accent fill and the plain text colour over the card,
        // both at the fill's alpha.
        Text(
            label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = (if (selected) colors.onAccent else colors.text).copy(alpha = alpha),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
