/*
 * Renders a rounded pill whose fill, border, text color and weight all switch on [selected]. The
 * pill holds no state; the caller decides which pill is selected and passes that in on the next
 * composition.
 */
package com.garmenix.project.ui.screens.expense.form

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

/** One choice of a single-choice row of pills; filled with the accent when selected. */
@Composable
fun SelectPill(
    label: String,
    selected: Boolean,
    colors: OraSemanticColors,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(999.dp),
        color = if (selected) colors.accent else colors.card,
        border = BorderStroke(1.dp, if (selected) colors.accent else colors.cardBorder),
    ) {
        // onAccent text stays readable on the accent fill, and SemiBold marks the chosen pill.
        Text(
            text = label,
            color = if (selected) colors.onAccent else colors.text,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        )
    }
}
