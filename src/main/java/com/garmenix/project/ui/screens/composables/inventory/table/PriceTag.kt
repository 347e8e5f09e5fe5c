/*
 * Shows a small label and its value side by side in one centered row, with the value set apart by
 * medium weight, a monospace font and an optional color.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * The default value color is read from the current theme when the composable runs, so callers pass
 * valueColor only to highlight a value.
 */
@Composable
fun PriceTag(
    label: String,
    value: String,
    valueColor: Color = MaterialTheme.colorScheme.onSurface,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label uses the muted onSurfaceVariant color so that the value beside it stands out.
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        // Both texts share the labelSmall style, so only weight, font family and color distinguish
        // the value.
        Text(
            text = value,
            color = valueColor,
            fontWeight = FontWeight.Medium,
            fontFamily = oraMonoFontFamily(),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
