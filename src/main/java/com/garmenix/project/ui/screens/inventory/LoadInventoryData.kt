/*
 * Starts the data loads for the add-inventory screen. It sends fetch actions, each keyed by the
 * screen's businessId, to the facet-flow model and then the product model. The raw-material model
 * gets a fetch only for restaurant or manufacturing business types. No result is returned here,
 * and the data is read from the models' own state.
 */
package com.garmenix.project.ui.screens.inventory

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel

internal suspend fun loadInventoryData(
    facetFlowScreenModel: FacetFlowScreenModel,
    screen: AddInventoryScreen,
    productScreenModel: ProductScreenModel,
    rawMaterialScreenModel: RawMaterialScreenModel
) {
    facetFlowScreenModel.onAction(FacetFlowAction.FetchFacetFlows(screen.businessId))
    productScreenModel.onAction(ProductAction.FetchProductItems(businessId = screen.businessId))
    // Only restaurant and manufacturing stores work with raw materials.
    if (screen.businessType == BusinessType.RestaurantStore || screen.businessType == BusinessType.ManufacturingStore) {
        rawMaterialScreenModel.onAction(RawMaterialAction.FetchRawMaterials(businessId = screen.businessId))
    }
}
