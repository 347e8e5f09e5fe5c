/*
 * Shows each preset as an unselected pill in a row that scrolls sideways, and hands the tapped
 * preset to [onPresetSelected].
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.expense.models.ExpensePresetUi
import com.garmenix.project.ui.theme.oraSemanticColors

/** One chip per earlier expense; a tap hands that preset back to fill the form. */
@Composable
fun ExpensePresetRow(presets: List<ExpensePresetUi>, onPresetSelected: (ExpensePresetUi) -> Unit) {
    val colors = oraSemanticColors()
    // horizontalScroll lets the chips run past the screen edge instead of being squeezed.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // selected is always false, so a tap triggers an action rather than marking a choice.
        presets.forEach { preset ->
            SelectPill(preset.label, selected = false, colors = colors) { onPresetSelected(preset) }
        }
    }
}
