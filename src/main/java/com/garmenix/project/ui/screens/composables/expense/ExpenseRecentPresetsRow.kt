/*
 * Shows a labelled row of chips, one per recent expense preset, and passes the tapped preset to
 * the caller's callback. The composable keeps no state of its own except the row's scroll
 * position.
 */
package com.garmenix.project.ui.screens.composables.expense

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ExpenseRecentPresetsRow(
    presets: List<RecentExpensePreset>,
    onPresetSelected: (RecentExpensePreset) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "Recent expenses",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The scroll state is remembered across recompositions, so a list wider than the screen
        // scrolls sideways without its position being reset.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Chips appear in list order. An empty list still shows the heading above an empty
            // row. Only the name is shown, but the whole preset is passed on.
            presets.forEach { preset ->
                AssistChip(
                    onClick = { onPresetSelected(preset) },
                    label = { Text(text = preset.name) }
                )
            }
        }
    }
}
