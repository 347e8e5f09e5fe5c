/*
 * Sends the fetch requests that load inventory data for the current business into the product, raw
 * material, expense, stock adjustment and facet flow screen models. Each request goes through that
 * model's onAction and carries only the business id.
 */
package com.garmenix.project.ui.screens.dashboard

import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.expense.ExpenseAction
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentAction
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel

/**
 * Nothing is fetched unless both the business id in the state and the inventory id are non-null.
 */
fun fetchInventoryData(
  businessState: State<BusinessUiState>,
  inventoryId: String?,
  productScreenModel: ProductScreenModel,
  businessDetails: BusinessDomain,
  rawMaterialScreenModel: RawMaterialScreenModel,
  expenseScreenModel: ExpenseScreenModel,
  stockAdjustmentScreenModel: StockAdjustmentScreenModel,
  facetFlowScreenModel: FacetFlowScreenModel
) {
  // The business id is read once from the state snapshot when the function is called, and a null
  // id skips every fetch.
  businessState.value.businessId?.let { id ->
    inventoryId?.let {
      // Products need two requests, one for the items and one for all product updates.
      productScreenModel.onAction(ProductAction.FetchProductItems(id))
      productScreenModel.onAction(ProductAction.FetchAllProductUpdates(id))

      // Raw materials are requested only for restaurant and manufacturing business types. Any
      // other type skips this step but still gets the expense, stock adjustment and facet flow
      // fetches below.
      if (businessDetails.businessType == BusinessType.RestaurantStore ||
        businessDetails.businessType ==BusinessType.ManufacturingStore) {
        rawMaterialScreenModel.onAction(RawMaterialAction.FetchRawMaterials(id))
      }
      expenseScreenModel.onAction(ExpenseAction.FetchExpenses(id))
      stockAdjustmentScreenModel.onAction(StockAdjustmentAction.FetchRequests(id))
      facetFlowScreenModel.onAction(FacetFlowAction.FetchFacetFlows(id))
    }
  }
}
