/*
 * Defines the closed set of actions the accounts screen sends as UiAction values: a period choice,
 * facet-flow and product filter choices, a profit calculation request that carries its input data,
 * a money-in-hand observation request, and resets for the error and a pending event.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.utils.UiAction

sealed interface AccountsAction : UiAction {
    data class SetPeriod(val period: PeriodSelection) : AccountsAction
    data class SetSelectedFacetFlow(val flowId: String?) : AccountsAction
    data class SetSelectedProduct(val productId: String?) : AccountsAction
    
    /**
     * Only the order list is required; expenses, products and categories fall back to empty lists
     * when omitted.
     */
    data class CalculateProfits(
        val allOrders: List<OrderDomain>,
        val allExpenses: List<ExpenseDomain> = emptyList(),
        val products: List<ProductDomain> = emptyList(),
        val categories: List<FacetFlowCategoryDomain> = emptyList(),
    ) : AccountsAction
    
    data class ObserveMoneyInHand(val businessId: String, val userId: String?) : AccountsAction
    
    data object ClearError : AccountsAction
    data object ConsumeEvent : AccountsAction
}
