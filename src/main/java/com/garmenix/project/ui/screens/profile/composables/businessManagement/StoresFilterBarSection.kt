/*
 * Renders the filter bar above a store list. It shows an optional search field, a horizontally
 * scrolling row of setup-status chips, a type dropdown and, on wide layouts, a visible-count
 * label. Query, setup filter and type filter are owned by the caller and changes go out through
 * the callbacks, so the caller must pass the new values back in for the bar to update. Only the
 * type menu's open flag is remembered locally. The chip counts are worked out again on each
 * recomposition from the full stores list and logos map.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill
import com.garmenix.project.ui.screens.composables.common.FilterChipGroup
import com.garmenix.project.ui.screens.composables.common.FilterChipItem
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.common.ResponsiveSearchField

@Composable
internal fun StoresFilterBarSection(
    stores: List<BusinessDomain>,
    logos: Map<String, String>,
    visibleCount: Int,
    isWide: Boolean,
    showSearch: Boolean,
    horizontalPadding: Dp,
    query: String,
    onQueryChange: (String) -> Unit,
    setupFilter: StoreSetupFilter,
    onSetupFilter: (StoreSetupFilter) -> Unit,
    typeFilter: BusinessType?,
    onTypeFilter: (BusinessType?) -> Unit,
) {
    // Holds whether the type menu is open; the pill sets it, and dismissing or picking any option
    // clears it.
    var showTypeMenu by remember { mutableStateOf(false) }
    // Stores with no setup steps left count as ready
    val ready = stores.count { storeSetupLeft(it, logos[it.businessId] != null) == 0 }
    // Keeps the distinct types in order of first appearance, which is also the order of the menu
    // options.
    val types = stores.map { it.businessType }.distinct()
    Row(
        Modifier
            .fillMaxWidth()
            .padding(
                start = horizontalPadding,
                end = horizontalPadding,
                top = 4.dp,
                bottom = 10.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (showSearch) {
            ResponsiveSearchField(
                isWide = true,
                expanded = true,
                onExpandedChange = {},
                query = query,
                onQueryChange = onQueryChange,
                placeholder = "Search store, town or phone",
            )
        }
        // weight(1f) gives the chips whatever width the search field and count label leave over,
        // and horizontal scrolling keeps overflowing chips reachable.
        Row(
            Modifier.weight(1f).horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each chip id is turned back into a StoreSetupFilter with valueOf, so every id must
            // equal a constant name or valueOf throws. With 5 stores of which 3 are ready, the
            // chips read All (5), Ready (3) and Needs setup (2).
            FilterChipGroup(
                items = listOf(
                    FilterChipItem("ALL", "All (${stores.size})"),
                    FilterChipItem("READY", "Ready ($ready)"),
                    FilterChipItem("NEEDS_SETUP", "Needs setup (${stores.size - ready})"),
                ),
                selectedId = setupFilter.name,
                onSelect = { onSetupFilter(StoreSetupFilter.valueOf(it.id)) },
                scrollable = false,
            )
            // The type dropdown appears only when the stores cover at least two distinct types;
            // with one type or none it is not shown.
            if (types.size > 1) {
                Box(contentAlignment = Alignment.TopStart) {
                    DropdownFilterPill(
                        label = typeFilter?.let { storeTypeLabel(it) } ?: "Type",
                        onClick = { showTypeMenu = true },
                        isActive = typeFilter != null,
                        onClearActive = { onTypeFilter(null) },
                    )
                    MoneyDropdownMenu(
                        expanded = showTypeMenu,
                        onDismiss = { showTypeMenu = false },
                    ) {
                        MenuSectionLabel("Type")
                        // Choosing All types passes null to clear the filter, and any choice both
                        // reports the value and closes the menu.
                        MenuOptionItem("All types", typeFilter == null, { onTypeFilter(null); showTypeMenu = false })
                        types.forEach { type ->
                            MenuOptionItem(storeTypeLabel(type), typeFilter == type, { onTypeFilter(type); showTypeMenu = false })
                        }
                    }
                }
            }
        }
        // Only on wide layouts, compares the caller-supplied visibleCount against the size of the
        // full stores list.
        if (isWide) {
            Text("Showing $visibleCount of ${stores.size}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
    }
}
