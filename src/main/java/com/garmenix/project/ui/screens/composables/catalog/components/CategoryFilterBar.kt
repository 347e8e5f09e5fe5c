/*
 * Builds the filter header above the catalog. The top row holds item-type and quick-filter chips
 * that scroll sideways, with a grid/list toggle pinned to its right. Below it come an optional
 * caption and a second scrolling row of category chips. Apart from scroll positions it holds no
 * state: chips and the toggle report the tapped value through callbacks and show selection only
 * from the passed values. FlowSelectionBar reuses it with no categories, so only the top row and
 * caption appear.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.ui.screens.composables.catalog.content.CatalogViewMode
import com.garmenix.project.ui.screens.composables.catalog.content.ProductQuickFilter
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Filter row above the catalog items: the products/services switch, the quick filters, the
 * list/grid toggle and one chip per category with its item count.
 */
@Composable
fun CategoryFilterBar(
    categories: List<FacetFlowCategoryDomain>,
    categoryCounts: Map<FacetFlowCategoryDomain, Int>,
    onCategorySelected: (FacetFlowCategoryDomain) -> Unit,
    isLargeScreen: Boolean,
    pricedCaption: String?,
    quickFilter: ProductQuickFilter,
    onQuickFilterTap: (ProductQuickFilter) -> Unit,
    viewMode: CatalogViewMode,
    onViewModeChange: (CatalogViewMode) -> Unit,
    showServices: Boolean,
    canSwitchItemType: Boolean,
    onShowServicesChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = oraSemanticColors()
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = if (isLargeScreen) 16.dp else 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // weight(1f) gives the chips all the width left after the icon button, so the toggle
            // stays visible however many chips there are.
            Row(
                modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The Products and Services chips appear only when switching is allowed. They send
                // false or true and reflect showServices.
                if (canSwitchItemType) {
                    FilterChip(
                        selected = !showServices,
                        onClick = { onShowServicesChange(false) },
                        label = { Text("Products") },
                    )
                    FilterChip(
                        selected = showServices,
                        onClick = { onShowServicesChange(true) },
                        label = { Text("Services") },
                    )
                }
                // Quick filters apply to products only, so they vanish in services mode. ALL gets
                // no chip; while quickFilter is ALL, no quick-filter chip shows as selected.
                // Whether a second tap on a chip returns to ALL is decided by onQuickFilterTap.
                if (!showServices) {
                    ProductQuickFilter.entries.filter { it != ProductQuickFilter.ALL }.forEach { filter ->
                        FilterChip(
                            selected = quickFilter == filter,
                            onClick = { onQuickFilterTap(filter) },
                            label = {
                                Text(if (filter == ProductQuickFilter.FAVORITES) "Favorites" else "Most sold")
                            },
                        )
                    }
                }
            }
            // Flips between the two modes. The icon shows the mode a tap switches to, so in GRID
            // it shows the list icon.
            IconButton(
                onClick = {
                    onViewModeChange(
                        if (viewMode == CatalogViewMode.GRID) CatalogViewMode.LIST else CatalogViewMode.GRID
                    )
                },
            ) {
                Icon(
                    imageVector = if (viewMode == CatalogViewMode.GRID) Icons.AutoMirrored.Filled.ViewList else Icons.Filled.GridView,
                    contentDescription = if (viewMode == CatalogViewMode.GRID) "Show as list" else "Show as grid",
                    tint = colors.text,
                )
            }
        }
        if (pricedCaption != null) {
            Text(text = pricedCaption, color = colors.caption, fontSize = 12.sp)
        }
        // The category row is drawn only when there is at least one category.
        if (categories.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                categories.forEach { category ->
                    val count = categoryCounts[category]
                    FilterChip(
                        selected = false,
                        onClick = { onCategorySelected(category) },
                        label = {
                            Text(if (count != null) "${category.categoryName} ($count)" else category.categoryName)
                        },
                    )
                }
            }
        }
        // The spacer adds a small gap under the last row.
        Spacer(Modifier.padding(bottom = 2.dp))
    }
}
