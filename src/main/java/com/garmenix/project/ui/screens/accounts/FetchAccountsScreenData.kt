/*
 * Reads the business id from the current business UI state once and, if it is set, sends one
 * action carrying that id to each of four screen models. Orders are observed in real time, while
 * products, expenses and facet flows are fetched.
 */
package com.garmenix.project.ui.screens.accounts

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.expense.ExpenseAction
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel

internal suspend fun fetchAccountsScreenData(
    businessStateDelegate: State<BusinessUiState>,
    orderScreenModel: OrderScreenModel,
    productScreenModel: ProductScreenModel,
    expenseScreenModel: ExpenseScreenModel,
    facetFlowScreenModel: FacetFlowScreenModel
) {
    val businessId = businessStateDelegate.value.businessId
    // With no business id, nothing is dispatched. The state is read only when this runs, so an id
    // that arrives later needs another call.
    if (businessId != null) {
        orderScreenModel.onAction(OrderAction.ObserveOrdersRealtime(businessId))
        productScreenModel.onAction(ProductAction.FetchProductItems(businessId))
        expenseScreenModel.onAction(ExpenseAction.FetchExpenses(businessId))
        facetFlowScreenModel.onAction(FacetFlowAction.FetchFacetFlows(businessId))
    }
}
