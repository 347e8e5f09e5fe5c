/*
 * Lays out the inventory sort controls as a full-width column on the theme's surface colour, with
 * the chips row on top and a thin divider below. It holds no state of its own: sortOption,
 * groupByCategory and both callbacks pass straight through to InventorySortChipsRow.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun InventoryListSortBar(
    sortOption: String,
    groupByCategory: Boolean,
    onSortChange: (String) -> Unit,
    onGroupByChange: (Boolean) -> Unit,
    serviceOnly: Boolean = false
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        InventorySortChipsRow(
            sortOption = sortOption,
            groupByCategory = groupByCategory,
            onSortChange = onSortChange,
            onGroupByChange = onGroupByChange,
            modifier = Modifier.fillMaxWidth(),
            serviceOnly = serviceOnly
        )
        // Drawn after the chips row so it sits beneath it; 0.7 alpha softens the outline colour.
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f)
        )
    }
}
