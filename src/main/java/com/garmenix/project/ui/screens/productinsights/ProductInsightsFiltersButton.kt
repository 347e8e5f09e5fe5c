/*
 * Builds a category filter dropdown with an "All categories" entry, which maps to null, plus one
 * entry per category; each click reports through onSelect, then closes the menu.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.FiltersDropdown
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel

@Composable
fun ProductInsightsFiltersButton(
    categories: List<String>,
    selected: String?,
    onSelect: (String?) -> Unit,
) {
    // The active count is 1 when a category is chosen and 0 when selected is null.
    FiltersDropdown(activeCount = if (selected != null) 1 else 0) { close ->
        MenuSectionLabel("Category")
        MenuOptionItem(
            label = "All categories",
            selected = selected == null,
            onClick = { onSelect(null); close() },
        )
        // Duplicate names produce duplicate entries, all marked selected together.
        categories.forEach { category ->
            MenuOptionItem(
                label = category,
                selected = selected == category,
                onClick = { onSelect(category); close() },
            )
        }
    }
}
