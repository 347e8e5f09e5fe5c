/*
 * Shows a labelled pill that opens a menu for choosing between single-entry and bulk-import
 * inventory modes. The current mode comes in as a parameter and is only reported outward through
 * onEntryModeChanged. The caller must store the new mode and pass it back before the pill label
 * and selected marks change. Only the menu's open or closed flag is held locally.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryEntryMode

@Composable
fun EntryModeSelector(
    entryMode: InventoryEntryMode,
    onEntryModeChanged: (InventoryEntryMode) -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered so the menu stays open across recompositions. It starts closed again whenever
    // this selector re-enters composition.
    var expanded by remember { mutableStateOf(false) }
    // This when is an expression, so it must cover every enum value, and adding a mode to
    // InventoryEntryMode will not compile until it gets a label here.
    val selectedLabel = when (entryMode) {
        InventoryEntryMode.SINGLE -> "Single entry"
        InventoryEntryMode.BULK -> "Bulk import"
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Entry mode",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Box(contentAlignment = Alignment.TopStart) {
            DropdownFilterPill(
                label = selectedLabel,
                onClick = { expanded = true },
                isActive = true
            )

            MoneyDropdownMenu(
                expanded = expanded,
                onDismiss = { expanded = false }
            ) {
                // Picking the mode that is already selected still calls onEntryModeChanged. Each
                // option reports its choice first and then closes the menu.
                MenuOptionItem(
                    label = "Single entry",
                    supporting = "One item at a time",
                    selected = entryMode == InventoryEntryMode.SINGLE,
                    onClick = {
                        onEntryModeChanged(InventoryEntryMode.SINGLE)
                        expanded = false
                    }
                )
                MenuOptionItem(
                    label = "Bulk import",
                    supporting = "Paste rows from a sheet",
                    selected = entryMode == InventoryEntryMode.BULK,
                    onClick = {
                        onEntryModeChanged(InventoryEntryMode.BULK)
                        expanded = false
                    }
                )
            }
        }
    }
}
