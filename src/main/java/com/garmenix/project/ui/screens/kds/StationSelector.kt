/*
 * Draws a kitchen-station picker: an outlined button showing the selected station's label and
 * count, and a dropdown that lists every station with its own count. The caller owns all state,
 * passing in the open flag, the selection and the counts, and gets changes back through the two
 * callbacks, so the composable holds no state of its own.
 */
package com.garmenix.project.ui.screens.kds

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.kds.models.KitchenStation

/**
 * Stations with no entry in stationCounts show 0, both on the button and in the menu.
 */
@Composable
fun StationSelector(
    selectedStation: KitchenStation,
    stationCounts: Map<KitchenStation, Int>,
    stationMenuOpen: Boolean,
    onMenuToggle: (Boolean) -> Unit,
    onStationSelected: (KitchenStation) -> Unit,
    modifier: Modifier = Modifier
) {
    val scheme = MaterialTheme.colorScheme

    // The button and the menu share one Box, so the menu is placed inside the same container as
    // the button it opens from.
    Box(modifier = modifier) {
        // Tapping the button only asks the caller to open the menu, and it recomposes open only
        // when stationMenuOpen comes back true.
        OutlinedButton(
            onClick = { onMenuToggle(true) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            border = BorderStroke(1.dp, scheme.outline)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    text = "Station",
                    style = MaterialTheme.typography.labelMedium,
                    color = scheme.onSurfaceVariant
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = selectedStation.label,
                        style = MaterialTheme.typography.titleMedium,
                        color = scheme.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                    // For example, if stationCounts is empty, the button still shows "0" rather
                    // than failing on a missing key.
                    Text(
                        text = (stationCounts[selectedStation] ?: 0).toString(),
                        style = MaterialTheme.typography.labelLarge,
                        color = scheme.secondary
                    )
                }
            }
        }

        // Dismissing the menu reports false through the same onMenuToggle callback that the button
        // uses to report true.
        MoneyDropdownMenu(
            expanded = stationMenuOpen,
            onDismiss = { onMenuToggle(false) }
        ) {
            // The list follows the declaration order of KitchenStation.entries, and it includes
            // stations whose count is zero or missing.
            KitchenStation.entries.forEach { station ->
                MenuOptionItem(
                    label = station.label,
                    selected = station == selectedStation,
                    onClick = { onStationSelected(station) },
                    trailingContent = {
                        Text(
                            text = (stationCounts[station] ?: 0).toString(),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(start = 8.dp)
                        )
                    }
                )
            }
        }
    }
}
