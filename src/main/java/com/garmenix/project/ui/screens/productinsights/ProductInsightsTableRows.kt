package com.garmenix.project.ui.screens.productinsights

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.OraTableRow
import com.garmenix.project.ui.screens.productinsights.models.CategoryInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab

/** One category row of the table; a tap opens that category's products. */
@Composable
fun CategoryInsightRowContent(
    index: Int,
    category: CategoryInsightRow,
    categories: List<CategoryInsightRow>,
    onAction: (ProductInsightsAction) -> Unit,
    tab: ProductInsightsTab,
    state: ProductInsightsUiState,
) {
    OraTableRow(
        index = index,
        isLast = index == categories.lastIndex,
        onClick = { onAction(ProductInsightsAction.OpenCategory(category.name)) },
    ) {
        ProductInsightsTableCells(tab = tab, product = null, category = category, today = state.resolvedPeriod.today)
    }
}

/** One product row of the table; a tap opens the product's detail, and the open one is highlighted. */
@Composable
fun ProductInsightRowContent(
    index: Int,
    product: ProductInsightRow,
    products: List<ProductInsightRow>,
    state: ProductInsightsUiState,
    onAction: (ProductInsightsAction) -> Unit,
    tab: ProductInsightsTab,
) {
    OraTableRow(
        index = index,
        isLast = index == products.lastIndex,
        onClick = { onAction(ProductInsightsAction.SelectProduct(product.id)) },
        selected = state.selectedProductId == product.id,
    ) {
        ProductInsightsTableCells(tab = tab, product = product, category = null, today = state.resolvedPeriod.today)
    }
}
