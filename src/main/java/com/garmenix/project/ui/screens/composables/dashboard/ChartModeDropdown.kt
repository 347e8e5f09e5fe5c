/*
 * Shows the current chart mode as a button with a drop-down arrow, which opens a menu for picking
 * weekly or monthly mode. It keeps no state of its own: the caller supplies whether the menu is
 * open and which mode is chosen, and every change goes back through the two callbacks. Choosing an
 * option only reports the new mode and never calls onExpandChange, so closing the menu after a
 * choice is up to the caller.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_CHART_MODE_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget

@Composable
fun ChartModeDropdown(
    chartMode: ChartMode,
    isExpanded: Boolean,
    onExpandChange: (Boolean) -> Unit,
    onModeSelected: (ChartMode) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(4.dp)
            .tourTarget(DASHBOARD_CHART_MODE_TARGET),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Toggles from the value passed in, so a closed menu asks to open and an open one asks to
        // close.
        TextButton(
            onClick = { onExpandChange(!isExpanded) }
        ) {
            // This when is an exhaustive expression over the enum, so adding a ChartMode value
            // fails to compile here until it gets a label.
            val label = when (chartMode) {
                ChartMode.WEEKLY -> "Week"
                ChartMode.MONTHLY -> "Month"
            }
            Text(
                text = label,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge
            )
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = "Select chart mode",
                tint = MaterialTheme.colorScheme.primary
            )
        }
        
        MoneyDropdownMenu(
            expanded = isExpanded,
            onDismiss = { onExpandChange(false) }
        ) {
            // Each option is marked selected when it equals the current chartMode, so exactly one
            // of the two is marked.
            MenuOptionItem(
                label = "Week",
                selected = chartMode == ChartMode.WEEKLY,
                onClick = { onModeSelected(ChartMode.WEEKLY) }
            )
            MenuOptionItem(
                label = "Month",
                selected = chartMode == ChartMode.MONTHLY,
                onClick = { onModeSelected(ChartMode.MONTHLY) }
            )
        }
    }
}
