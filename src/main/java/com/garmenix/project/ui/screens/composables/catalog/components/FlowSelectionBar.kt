/*
 * Shows the catalog header before a flow is chosen. It renders CategoryFilterBar with an empty
 * category list, which hides that bar's category row, then adds its own scrolling row of flow
 * chips. All switch, quick-filter and view-mode values and callbacks pass straight through.
 * onCategorySelected is a no-op because no category chips can exist.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.ui.screens.composables.catalog.content.CatalogViewMode
import com.garmenix.project.ui.screens.composables.catalog.content.ProductQuickFilter

/**
 * Filter row shown before a flow is picked: the same switches as [CategoryFilterBar], then one chip
 * per product flow.
 */
@Composable
fun FlowSelectionBar(
    flows: List<FacetFlowDomain>,
    onFlowSelected: (FacetFlowDomain) -> Unit,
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
    Column(modifier = modifier.fillMaxWidth()) {
        CategoryFilterBar(
            categories = emptyList(),
            categoryCounts = emptyMap(),
            onCategorySelected = {},
            isLargeScreen = isLargeScreen,
            pricedCaption = pricedCaption,
            quickFilter = quickFilter,
            onQuickFilterTap = onQuickFilterTap,
            viewMode = viewMode,
            onViewModeChange = onViewModeChange,
            showServices = showServices,
            canSwitchItemType = canSwitchItemType,
            onShowServicesChange = onShowServicesChange,
        )
        // With no flows, no row is drawn at all.
        if (flows.isNotEmpty()) {
            // The padding comes after horizontalScroll, so it insets the scrolling content itself.
            // It uses the same 16 dp or 8 dp as the filter bar, which lines the flow chips up with
            // the chips above.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = if (isLargeScreen) 16.dp else 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Flow chips are never selected; a tap only reports the flow.
                flows.forEach { flow ->
                    FilterChip(selected = false, onClick = { onFlowSelected(flow) }, label = { Text(flow.name) })
                }
            }
        }
    }
}
