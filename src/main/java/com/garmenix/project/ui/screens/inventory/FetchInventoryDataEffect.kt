/*
 * Sends load actions to the product, facet flow, raw material, stock adjustment and expense screen
 * models for the business in the current business UI state, so one call starts every fetch the
 * inventory screen needs. Each action carries only the business id, and the function returns no
 * result.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.State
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

// Fetches the inventory-related data for the selected business.
// Fetches products, facet flows, expenses and variant attribute types; when an
// inventory exists it also fetches product updates, stock adjustment requests and,
// for restaurant or manufacturing businesses, raw materials.
internal fun fetchInventoryData(
    businessState: State<BusinessUiState>,
    productScreenModel: ProductScreenModel,
    facetFlowScreenModel: FacetFlowScreenModel,
    inventoryId: String?,
    businessType: BusinessType,
    rawMaterialScreenModel: RawMaterialScreenModel,
    stockAdjustmentScreenModel: StockAdjustmentScreenModel,
    expenseScreenModel: ExpenseScreenModel
) {
    // The state is read once, at call time. With a null business id nothing is dispatched, not
    // even the fetches that need no inventory.
    businessState.value.businessId?.let { businessId ->
        productScreenModel.onAction(ProductAction.FetchProductItems(businessId))
        facetFlowScreenModel.onAction(FacetFlowAction.FetchFacetFlows(businessId))
        // The inventory id only gates these fetches and is never passed on, so each action still
        // receives just the business id.
        if (inventoryId != null) {
            // Every other business type skips raw materials but still gets product updates and
            // stock adjustment requests.
            if (businessType == BusinessType.RestaurantStore || businessType == BusinessType.ManufacturingStore) {
                rawMaterialScreenModel.onAction(RawMaterialAction.FetchRawMaterials(businessId))
            }
            productScreenModel.onAction(ProductAction.FetchAllProductUpdates(businessId))
            stockAdjustmentScreenModel.onAction(StockAdjustmentAction.FetchRequests(businessId))
        }
        // Expenses and variant attribute types are fetched whether or not an inventory id exists.
        expenseScreenModel.onAction(ExpenseAction.FetchExpenses(businessId))
        productScreenModel.onAction(ProductAction.LoadVariantAttributeTypes(businessId))
    }
}
