/*
 * Draws a rounded, translucent card holding a station selector and a column-count picker, stacked
 * vertically when compact and side by side otherwise. The only state it keeps is whether the
 * station menu is open. The chosen station, column count and station counts come from the caller,
 * and every change goes back through the callbacks. Picking a station closes the menu before the
 * choice is passed up.
 */
package com.garmenix.project.ui.screens.kds

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.kds.models.KitchenStation

@Composable
fun ControlPanel(
    selectedStation: KitchenStation,
    onStationSelected: (KitchenStation) -> Unit,
    stationCounts: Map<KitchenStation, Int>,
    selectedColumns: Int,
    columnsUsed: Int,
    onColumnsSelected: (Int) -> Unit,
    isCompact: Boolean
) {
    val colorScheme = MaterialTheme.colorScheme
    // This one remembered flag feeds both layout branches, so the menu stays open if isCompact
    // flips. It resets only when ControlPanel leaves composition.
    var stationMenuOpen by remember { mutableStateOf(false) }

    Surface(
        shape = RoundedCornerShape(24.dp),
        color = colorScheme.surface.copy(alpha = 0.72f),
        border = BorderStroke(1.dp, colorScheme.outlineVariant)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(if (isCompact) 14.dp else 12.dp)
        ) {
            if (isCompact) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // This wrapper closes the menu before forwarding the station, so the menu
                    // never stays open over a new selection. The wide branch below uses the same
                    // wrapper.
                    StationSelector(
                        selectedStation = selectedStation,
                        stationCounts = stationCounts,
                        stationMenuOpen = stationMenuOpen,
                        onMenuToggle = { stationMenuOpen = it },
                        onStationSelected = {
                            stationMenuOpen = false
                            onStationSelected(it)
                        }
                    )
                    ColumnCountControl(
                        selectedColumns = selectedColumns,
                        columnsUsed = columnsUsed,
                        onColumnsSelected = onColumnsSelected
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Modifier.weight works only inside a Row, which is why the compact branch
                    // leaves it out. With weights 1 and 1.15, the selector gets about 1/2.15 ≈
                    // 46.5% of the width and the column control about 53.5%.
                    StationSelector(
                        selectedStation = selectedStation,
                        stationCounts = stationCounts,
                        stationMenuOpen = stationMenuOpen,
                        onMenuToggle = { stationMenuOpen = it },
                        onStationSelected = {
                            stationMenuOpen = false
                            onStationSelected(it)
                        },
                        modifier = Modifier.weight(1f)
                    )
                    ColumnCountControl(
                        selectedColumns = selectedColumns,
                        columnsUsed = columnsUsed,
                        onColumnsSelected = onColumnsSelected,
                        modifier = Modifier.weight(1.15f)
                    )
                }
            }
        }
    }
}

/**
 * Column count picker, 1 to 4. The chosen count stays selected even when the screen is too narrow
 * to show it; [columnsUsed] tells the cook how many are shown now.
 */
@Composable
private fun ColumnCountControl(
    selectedColumns: Int,
    columnsUsed: Int,
    onColumnsSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // For example, selectedColumns 4 with columnsUsed 2 gives "Columns · showing 2". When
        // columnsUsed equals or exceeds selectedColumns, the label is just "Columns".
        Text(
            text = if (columnsUsed < selectedColumns) "Columns · showing $columnsUsed" else "Columns",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The choices are fixed at 1 to 4, so a selectedColumns outside that range highlights no
        // chip. Tapping the chip that is already selected calls onColumnsSelected again with the
        // same count.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            (1..4).forEach { count ->
                FilterChip(
                    selected = count == selectedColumns,
                    onClick = { onColumnsSelected(count) },
                    label = { Text(count.toString()) }
                )
            }
        }
    }
}
