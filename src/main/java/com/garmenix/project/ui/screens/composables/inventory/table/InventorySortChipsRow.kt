/*
 * Renders an inventory toolbar whose single pill opens a dropdown for choosing sort order, stock
 * filter and grouping. The composable keeps only the menu's open flag. Sort, filter and grouping
 * values come from the caller, and every choice is reported back through a callback, after which
 * the menu closes. The pill's label and active styling are recomputed from the current sort and
 * filter on each recomposition. With serviceOnly set, stock-based sort options and the filter and
 * layout sections are hidden.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.HorizontalDivider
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
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.inventory.table.utils.SORT_LABELS
import com.garmenix.project.ui.screens.composables.inventory.table.utils.SORT_OPTIONS
import com.garmenix.project.ui.screens.composables.inventory.table.utils.STOCK_FILTER_LABELS

/**
 * Single-line toolbar with one filter pill:
 * active state is always shown in the label, Sort by is chosen from a menu, and
 * layout switches stay in the same popover surface.
 */
@Composable
fun InventorySortChipsRow(
    sortOption: String,
    groupByCategory: Boolean,
    onSortChange: (String) -> Unit,
    onGroupByChange: (Boolean) -> Unit,
    stockFilter: String = "ALL",
    onStockFilterChange: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    serviceOnly: Boolean = false,
    showGroupBy: Boolean = true
) {
    // The open flag is local to this composable and survives recomposition; a pill click opens it,
    // and dismissing or picking any item closes it.
    var expanded by remember { mutableStateOf(false) }
    // "ALL" means no filter; in service-only mode a non-ALL filter passed in is ignored, so the
    // pill never shows as active.
    val filteringActive = !serviceOnly && stockFilter != "ALL"
    // Unknown sort options fall back to the label of the default sort
    val activeSortLabel = SORT_LABELS[sortOption] ?: SORT_LABELS["RECENTLY_UPDATED_DESC"]!!
    // With a filter active, the label joins the filter's label (or its raw key if it has none) and
    // the sort label with a middle dot; otherwise it shows only the sort label.
    val triggerLabel = when {
        filteringActive ->
            "${STOCK_FILTER_LABELS[stockFilter] ?: stockFilter} \u00b7 $activeSortLabel"
        else -> activeSortLabel
    }

    Box(
        modifier = modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Clearing from the pill resets only the stock filter to "ALL" and leaves the sort as it
        // is.
        DropdownFilterPill(
            label = triggerLabel,
            onClick = { expanded = true },
            icon = Icons.Default.FilterList,
            isActive = filteringActive,
            onClearActive = { onStockFilterChange("ALL") }
        )
        MoneyDropdownMenu(
            expanded = expanded,
            onDismiss = { expanded = false }
        ) {
            MenuSectionLabel("Sort by")
            // Selection compares labels rather than keys, so an unknown sortOption marks the
            // default sort's entry, matching the fallback label shown on the pill.
            SORT_OPTIONS
                .filterNot { serviceOnly && it.startsWith("STOCK") }
                .forEach { option ->
                    MenuOptionItem(
                        label = SORT_LABELS[option] ?: option,
                        selected = SORT_LABELS[option] == activeSortLabel,
                        onClick = {
                            onSortChange(option)
                            expanded = false
                        }
                    )
                }

            if (!serviceOnly) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                MenuSectionLabel("Show")
                // Filter entries appear in the iteration order of STOCK_FILTER_LABELS.
                STOCK_FILTER_LABELS.forEach { (value, label) ->
                    MenuOptionItem(
                        label = label,
                        selected = stockFilter == value,
                        onClick = {
                            onStockFilterChange(value)
                            expanded = false
                        }
                    )
                }
            }

            // Grouping appears only outside service-only mode and when the caller allows it.
            if (!serviceOnly && showGroupBy) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                MenuSectionLabel("Layout")
                // The item works as a toggle: the caller receives the negation of the current
                // groupByCategory.
                MenuOptionItem(
                    label = "Group by category",
                    selected = groupByCategory,
                    onClick = {
                        onGroupByChange(!groupByCategory)
                        expanded = false
                    }
                )
            }
        }
    }
}
