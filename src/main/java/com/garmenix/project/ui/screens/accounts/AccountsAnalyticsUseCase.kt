/*
 * Declares the accounts analytics contract as stateless functions. Each takes order, expense,
 * product, category or facet-flow lists, plus usually an AccountsAnalyticsQuery, and returns
 * lists, LocalDate-keyed maps or summary objects. Results can be chained by type.
 * getFilteredExpenses and getPreviousComparisonExpenses yield the ExpenseCostShare lists that
 * buildProfitMetrics accepts. getOrdersByPeriod and getDailyProfits produce map shapes matching
 * the ordersByPeriod and profitsByPeriod inputs of getPeriodPerformanceSummary. The interface
 * declares no properties, so no shared state or call order is imposed here.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.ProfitMetrics
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.ExpenseCostShare
import com.garmenix.project.domain.utils.ResolvedPeriod
import kotlinx.datetime.LocalDate

interface AccountsAnalyticsUseCase {
    /**
     * historyWindowDays is nullable, so callers may pass null. The result stays OrderDomain, so it
     * can feed any order-taking method below.
     */
    fun applyHistoryWindow(
        orders: List<OrderDomain>,
        historyWindowDays: Int?,
    ): List<OrderDomain>

    /**
     * Returns raw ExpenseDomain, unlike getFilteredExpenses, which yields ExpenseCostShare.
     */
    fun applyHistoryWindowToExpenses(
        expenses: List<ExpenseDomain>,
        historyWindowDays: Int?,
    ): List<ExpenseDomain>

    /**
     * query has no default but follows the defaulted products and categories. A caller that omits
     * those lists must therefore pass query by name, and the same holds for every method with this
     * parameter order.
     */
    fun getTopProfitDrivers(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): List<ProfitDriver>

    fun getCategoryContributions(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        facetFlows: List<FacetFlowDomain>,
        query: AccountsAnalyticsQuery,
    ): List<CategoryContribution>

    fun getTierContributions(
        allOrders: List<OrderDomain>,
        query: AccountsAnalyticsQuery,
    ): List<TierContribution>

    /**
     * Defaults declared here bind every implementation, because Kotlin forbids an override from
     * redeclaring default values.
     */
    fun getProfitLeaks(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain> = emptyList(),
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): List<ProfitLeak>

    /**
     * This is the only method without an AccountsAnalyticsQuery, since it consumes already-grouped
     * data. ordersByPeriod defaults to an empty map.
     */
    fun getPeriodPerformanceSummary(
        profitsByPeriod: Map<LocalDate, Double>,
        period: ResolvedPeriod,
        ordersByPeriod: Map<LocalDate, List<OrderDomain>> = emptyMap(),
    ): PeriodPerformanceSummary

    fun getOrdersByDay(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, List<OrderDomain>>

    fun getOrdersByPeriod(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, List<OrderDomain>>

    fun getDailyProfits(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, Double>

    fun getProfitBreakdownSeries(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain> = emptyList(),
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, Double>

    fun getProfitTrendSeries(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain> = emptyList(),
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, Double>

    /**
     * expenses is typed ExpenseCostShare, so a raw ExpenseDomain list has to be converted first,
     * for example through getFilteredExpenses.
     */
    fun buildProfitMetrics(
        orders: List<OrderDomain>,
        expenses: List<ExpenseCostShare> = emptyList(),
        products: List<ProductDomain> = emptyList(),
    ): ProfitMetrics

    fun getFilteredOrders(
        orders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): List<OrderDomain>

    /**
     * It has the same signature as getFilteredOrders, so current and comparison order sets can be
     * built from identical arguments.
     */
    fun getPreviousComparisonOrders(
        orders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery,
    ): List<OrderDomain>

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
