package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.common.SegmentedTabStrip
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.screens.productinsights.utils.countFor
import com.garmenix.project.ui.screens.productinsights.utils.sortOptions
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Pinned header of the phone list: the tabs with their counts, then the category chip and filter
 * (not on the Categories tab) and the sort button. Every change goes out through [onAction].
 */
@Composable
fun ProductInsightsPhoneListHeader(
    state: ProductInsightsUiState,
    categories: List<String>,
    onAction: (ProductInsightsAction) -> Unit,
) {
    val tab = state.tab
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp, 24.dp),
        color = oraSemanticColors().card,
    ) {
        Column(
            modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            SegmentedTabStrip(
                options = ProductInsightsTab.entries,
                selected = tab,
                label = { "${it.label} ${state.report.countFor(it)}" },
                onSelect = { onAction(ProductInsightsAction.SelectTab(it)) },
                fontSize = 10.5.sp,
            )
            Row(
                modifier = Modifier.padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (tab != ProductInsightsTab.CATEGORIES) {
                    state.categoryFilter?.let { category ->
                        ProductInsightsCategoryChip(category, { onAction(ProductInsightsAction.SetCategoryFilter(null)) })
                    }
                }
                Spacer(Modifier.weight(1f))
                if (tab != ProductInsightsTab.CATEGORIES) {
                    ProductInsightsFiltersButton(
                        categories = categories,
                        selected = state.categoryFilter,
                        onSelect = { onAction(ProductInsightsAction.SetCategoryFilter(it)) },
                    )
                }
                ProductInsightsSortButton(
                    sort = state.sort,
                    options = tab.sortOptions(),
                    onSort = { onAction(ProductInsightsAction.SetSort(it)) },
                )
            }
        }
    }
}
