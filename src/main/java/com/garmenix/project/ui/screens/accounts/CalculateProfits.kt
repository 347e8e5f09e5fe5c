/*
 * Sends a CalculateProfits action to the screen model, taking categories from the current facet
 * flow state. When netOrders is null nothing is sent, so no calculation or loading state starts.
 */
package com.garmenix.project.ui.screens.accounts

import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

fun calculateProfits(
    netOrders: List<OrderDomain>?,
    accountsScreenModel: AccountsScreenModel,
    expenses: List<ExpenseDomain>,
    products: List<ProductDomain>,
    facetFlowState: State<FacetFlowUiState>
) {
    // Categories are read from facetFlowState at call time, not observed afterwards.
    netOrders?.let { orders ->
        accountsScreenModel.onAction(
            AccountsAction.CalculateProfits(
                orders,
                expenses,
                products,
                facetFlowState.value.allFacetFlowCategories
            )
        )
    }
}
