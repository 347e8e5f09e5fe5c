/*
 * Declares a contract that turns order, expense, product and category lists into series keyed by
 * LocalDate for the accounts screens, with an AccountsAnalyticsQuery as the last parameter of
 * every method. Products, categories and expenses default to empty lists, so callers may pass only
 * orders and a query, but then the query must be passed by name.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.datetime.LocalDate

interface AccountsPeriodSeriesCalculator {
    /**
     * Returns order lists keyed by date, with the same signature as getOrdersByPeriod.
     */
    fun getOrdersByDay(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, List<OrderDomain>>

    fun getOrdersByPeriod(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, List<OrderDomain>>

    /**
     * Takes no expense list, so expenses cannot enter these values.
     */
    fun getDailyProfits(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, Double>

    fun getProfitBreakdownSeries(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain> = emptyList(),
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, Double>

    /**
     * Has the same parameters and return type as getProfitBreakdownSeries.
     */
    fun getProfitTrendSeries(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain> = emptyList(),
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, Double>
}
