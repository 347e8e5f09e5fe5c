package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * Shared dropdown: a [DropdownButton] that opens a [MoneyDropdownMenu]
 * listing each option and marking the current selection. Picking an option
 * closes the menu and reports it through [onSelect] only when it differs from
 * [selected].
 */
@Composable
fun <T> DropdownSelect(
    label: String,
    options: List<T>,
    selected: T,
    optionLabel: (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    description: String = label,
    sectionLabel: String? = null,
) {
    // Held with remember, not rememberSaveable, so the menu is closed again whenever this
    // composable is recreated.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        DropdownButton(label, { open = true }, description = description)
        MoneyDropdownMenu(expanded = open, onDismiss = { open = false }) {
            if (sectionLabel != null) MenuSectionLabel(sectionLabel)
            // Options are matched to selected with equals, so every option equal to selected is
            // marked, and picking any of them closes the menu without calling onSelect.
            options.forEach { option ->
                MenuOptionItem(
                    label = optionLabel(option),
                    selected = option == selected,
                    onClick = {
                        open = false
                        if (option != selected) onSelect(option)
                    },
                )
            }
        }
    }
}
