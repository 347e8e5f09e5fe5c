/*
 * Lays out one checkbox with its label beside it; the caller owns the checked value and receives
 * each toggle through onCheckedChange, so the row keeps no state.
 */
package com.garmenix.project.ui.screens.profile.composables.userManagement

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One sub-privilege row: a checkbox and its label; only the box toggles. */
@Composable
fun InventoryPrivilegeCheckbox(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The callback is passed straight through, so the box only changes when the caller
        // supplies a new checked value on the next composition.
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = label, style = MaterialTheme.typography.bodySmall)
    }
}
