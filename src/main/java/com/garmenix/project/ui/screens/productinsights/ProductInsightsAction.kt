/*
 * Lists every action the product insights screen can send, as a sealed set so a `when` over it can
 * be exhaustive. Each case carries only the value it sets, and ConsumeEvent carries none.
 */
package com.garmenix.project.ui.screens.productinsights

import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsAttention
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSort
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.utils.UiAction

sealed interface ProductInsightsAction : UiAction {
    data class Start(val businessId: String) : ProductInsightsAction
    data class SetPeriod(val period: PeriodSelection) : ProductInsightsAction
    data class SelectTab(val tab: ProductInsightsTab) : ProductInsightsAction
    data class SetSort(val sort: ProductInsightsSort) : ProductInsightsAction
    data class SetQuery(val query: String) : ProductInsightsAction
    data class SetSearching(val searching: Boolean) : ProductInsightsAction
    /**
     * Unlike OpenCategory, this category is nullable, so null is an allowed filter value.
     */
    data class SetCategoryFilter(val category: String?) : ProductInsightsAction
    data class OpenCategory(val category: String) : ProductInsightsAction
    data class OpenAttention(val attention: ProductInsightsAttention) : ProductInsightsAction
    /**
     * productId is nullable, so null is an allowed selection.
     */
    data class SelectProduct(val productId: String?) : ProductInsightsAction
    data object ConsumeEvent : ProductInsightsAction
}
