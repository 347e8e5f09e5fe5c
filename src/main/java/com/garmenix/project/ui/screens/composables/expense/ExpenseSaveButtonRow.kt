/*
 * Renders a right-aligned split save control: a main button labelled with the current save action
 * and a narrow arrow button that opens a menu of every ExpenseSaveAction. All state is hoisted, so
 * the caller owns the selected action and whether the menu is open, and this composable only
 * reports clicks through its callbacks.
 */
package com.garmenix.project.ui.screens.composables.expense

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.theme.FormTokens

/**
 * Save button row with a split-button-like dropdown for choosing the save action.
 */
@Composable
fun ExpenseSaveButtonRow(
    selectedSaveAction: ExpenseSaveAction,
    onSaveActionSelected: (ExpenseSaveAction) -> Unit,
    saveMenuExpanded: Boolean,
    onSaveMenuExpandedChange: (Boolean) -> Unit,
    enabled: Boolean,
    onSave: () -> Unit,
) {
    // Full width with End arrangement pushes the button pair against the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // Zero spacing keeps the two buttons touching so they read as one control.
        Row(
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take the same enabled flag, so disabling blocks saving and opening the
            // menu alike.
            Button(
                onClick = onSave,
                enabled = enabled,
                shape = FormTokens.buttonShape,
                colors = FormTokens.buttonColors(),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(
                    horizontal = 22.dp,
                    vertical = 11.dp,
                ),
            ) {
                Text(selectedSaveAction.label)
            }
            // Wraps the arrow button and the menu in one parent so they are laid out together.
            Box {
                Button(
                    onClick = { onSaveMenuExpandedChange(true) },
                    modifier = Modifier.width(56.dp),
                    enabled = enabled,
                    shape = FormTokens.buttonShape,
                    colors = FormTokens.buttonColors(),
                ) {
                    // An 18.dp empty Box before the 18.dp icon shifts the arrow right of the 56.dp
                    // button's center.
                    Box(modifier = Modifier.width(18.dp))
                    Icon(
                        imageVector = Icons.Outlined.KeyboardArrowDown,
                        contentDescription = "Choose next action",
                        modifier = Modifier.width(18.dp),
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                }
                MoneyDropdownMenu(
                    expanded = saveMenuExpanded,
                    onDismiss = { onSaveMenuExpandedChange(false) },
                ) {
                    // One item per enum entry, in declaration order. Picking one only calls
                    // onSaveActionSelected and never onSaveMenuExpandedChange(false), so the
                    // caller decides whether a selection also closes the menu.
                    ExpenseSaveAction.entries.forEach { action ->
                        MenuOptionItem(
                            label = action.label,
                            selected = action == selectedSaveAction,
                            onClick = { onSaveActionSelected(action) },
                        )
                    }
                }
            }
        }
    }
}
