/*
 * Maps each filter to its display text and builds the "Show" menu section, with one option per
 * filter.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel

fun MovementsFilter.label(): String =
    when (this) {
        MovementsFilter.ALL -> "All"
        MovementsFilter.CASH -> "Cash"
        MovementsFilter.MPESA -> "M-Pesa"
        MovementsFilter.MOVED -> "Money moved"
    }

@Composable
internal fun MovementsFilterMenuItems(
    filter: MovementsFilter,
    onFilter: (MovementsFilter) -> Unit,
    close: () -> Unit,
) {
    MenuSectionLabel("Show")
    // Options follow enum declaration order, and the one equal to the current filter is marked
    // selected; a click applies that filter before closing the menu.
    MovementsFilter.entries.forEach { option ->
        MenuOptionItem(
            label = option.label(),
            selected = option == filter,
            onClick = {
                onFilter(option)
                close()
            },
        )
    }
}
