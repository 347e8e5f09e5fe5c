/*
 * Starts the three loads the edit product screen needs: the business's product list, the single
 * product being edited, and the business's facet flows.
 */
package com.garmenix.project.ui.screens.inventory

import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel

internal suspend fun fetchEditProductData(
    screen: EditProductScreen,
    productScreenModel: ProductScreenModel,
    facetFlowScreenModel: FacetFlowScreenModel
) {
    // The product list and facet flows are keyed by business id, while the single item is keyed by
    // product id.
    productScreenModel.onAction(ProductAction.FetchProductItems(screen.businessId))
    productScreenModel.onAction(ProductAction.FetchProductItem(screen.productId))
    facetFlowScreenModel.onAction(FacetFlowAction.FetchFacetFlows(screen.businessId))
}
