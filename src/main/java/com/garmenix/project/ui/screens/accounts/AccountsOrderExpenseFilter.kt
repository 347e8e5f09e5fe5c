/*
 * Declares the filtering contract the accounts analytics screen uses for orders and expenses:
 * trimming lists to a history window in days, narrowing them by an AccountsAnalyticsQuery, and
 * building a previous-period set for comparison. Expense queries yield ExpenseCostShare items
 * rather than ExpenseDomain.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.ExpenseCostShare

interface AccountsOrderExpenseFilter {
    /**
     * The window length is nullable, so a caller may pass no window.
     */
    fun applyHistoryWindow(orders: List<OrderDomain>, historyWindowDays: Int?): List<OrderDomain>

    fun applyHistoryWindowToExpenses(
        expenses: List<ExpenseDomain>,
        historyWindowDays: Int?,
    ): List<ExpenseDomain>

    /**
     * Products and categories default to empty lists, so a caller may filter with only a query.
     */
    fun getFilteredOrders(
        orders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): List<OrderDomain>

    /**
     * Takes the same inputs as getFilteredOrders, so one query can produce both the current and
     * the previous order sets.
     */
    fun getPreviousComparisonOrders(
        orders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): List<OrderDomain>

    /**
     * Unlike the order filters, this takes no product list.
     */
    fun getFilteredExpenses(
        expenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): List<ExpenseCostShare>

    fun getPreviousComparisonExpenses(
        expenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): List<ExpenseCostShare>
}
