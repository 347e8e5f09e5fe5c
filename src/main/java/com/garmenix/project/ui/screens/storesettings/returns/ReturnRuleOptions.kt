/*
 * Renders each option as a ReturnPolicyModeOption row in an 8dp-spaced column, marking rows equal
 * to the current selection and reporting a clicked option through onSelect.
 */
package com.garmenix.project.ui.screens.storesettings.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun <T> ReturnRuleOptions(
    options: List<T>,
    selected: T,
    title: (T) -> String,
    description: (T) -> String,
    colors: OraSemanticColors,
    onSelect: (T) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Selection uses ==, so every option equal to selected is highlighted; each click lambda
        // is remembered per onSelect and option, keeping the same instance across recompositions.
        options.forEach { option ->
            ReturnPolicyModeOption(
                title(option),
                description(option),
                option == selected,
                colors,
                remember(onSelect, option) { { onSelect(option) } }
            )
        }
    }
}
