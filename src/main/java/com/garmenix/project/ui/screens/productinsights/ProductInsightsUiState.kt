/*
 * Holds the immutable state of the product insights screen: loading flag, chosen period and its
 * resolved range, the report, the active tab, search and category filters, the selected product's
 * detail and a pending event. Sorts are kept in a map keyed by tab, so each tab keeps its own
 * ordering and the derived sort reads the active tab's entry.
 */
package com.garmenix.project.ui.screens.productinsights

import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightDetail
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsReport
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSort
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.screens.productinsights.utils.defaultSort
import com.garmenix.project.ui.utils.UiState

/**
 * Defaults start in loading with this month's preset, resolve that period when the state is built,
 * and give every tab its default sort.
 */
data class ProductInsightsUiState(
    val loading: Boolean = true,
    val period: PeriodSelection = PeriodPreset.THIS_MONTH.selection,
    val resolvedPeriod: ResolvedPeriod = PeriodResolver.resolve(PeriodPreset.THIS_MONTH.selection),
    val historyWindowDays: Int? = null,
    val report: ProductInsightsReport = ProductInsightsReport.Empty,
    val tab: ProductInsightsTab = ProductInsightsTab.PRODUCTS,
    val sorts: Map<ProductInsightsTab, ProductInsightsSort> =
        ProductInsightsTab.entries.associateWith { it.defaultSort() },
    val query: String = "",
    val searching: Boolean = false,
    val categoryFilter: String? = null,
    val selectedProductId: String? = null,
    val detail: ProductInsightDetail? = null,
    val event: ProductInsightsEvent? = null,
) : UiState {
    // Falls back to the tab's default sort when the map has no entry for the tab, for example
    // after copy(sorts = emptyMap()).
    val sort: ProductInsightsSort get() = sorts[tab] ?: tab.defaultSort()
}
