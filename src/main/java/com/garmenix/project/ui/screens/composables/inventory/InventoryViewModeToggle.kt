package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Switches the inventory between the "list" and the "table" view; the modes are the stored strings. */
@Composable
fun InventoryViewModeToggle(
    selectedViewMode: String,
    onModeSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier) {
        IconToggleButton(
            checked = selectedViewMode == "list",
            onCheckedChange = { onModeSelected("list") },
        ) {
            Icon(Icons.AutoMirrored.Filled.ViewList, contentDescription = "List view")
        }
        IconToggleButton(
            checked = selectedViewMode == "table",
            onCheckedChange = { onModeSelected("table") },
        ) {
            Icon(Icons.Filled.TableChart, contentDescription = "Table view")
        }
    }
}

@Composable
fun InventoryViewModeToggle(
    inventoryViewMode: String,
    onViewModeSelected: (String) -> Unit,
) = InventoryViewModeToggle(selectedViewMode = inventoryViewMode, onModeSelected = onViewModeSelected)
