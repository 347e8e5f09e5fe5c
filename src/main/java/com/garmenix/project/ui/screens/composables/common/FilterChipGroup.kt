/*
 * Renders a row of filter chips from FilterChipItem values. The chip whose id matches the caller's
 * selectedId is marked selected, and taps are reported through onSelect. Selection state stays
 * with the caller, so nothing changes on screen until the caller passes a new selectedId.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One row of single-choice chips; the chip whose id equals [selectedId] is selected. */
@Composable
fun FilterChipGroup(
    items: List<FilterChipItem>,
    selectedId: String,
    onSelect: (FilterChipItem) -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // When scrollable is false, no scroll is added, so chips beyond the available width cannot be
    // reached by scrolling.
    val scroll = if (scrollable) Modifier.horizontalScroll(rememberScrollState()) else Modifier
    // The scroll is applied before contentPadding, so the padding is part of the scrolled content
    // and moves with the chips.
    Row(
        modifier = modifier.then(scroll).padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items with equal ids are all selected together. Tapping the already selected chip calls
        // onSelect again with the same item. A non-null count is appended to the label: label
        // Pending with count 3 shows "Pending (3)". A selectedColor sets the selected fill, and
        // the label colour is then taken from contentColorFor that fill.
        items.forEach { item ->
            FilterChip(
                selected = item.id == selectedId,
                onClick = { onSelect(item) },
                label = { Text(if (item.count != null) "${item.label} (${item.count})" else item.label) },
                colors = item.selectedColor?.let { FilterChipDefaults.filterChipColors(selectedContainerColor = it, selectedLabelColor = contentColorFor(it)) }
                    ?: FilterChipDefaults.filterChipColors(),
            )
        }
    }
}
