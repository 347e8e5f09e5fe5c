package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.ResolvedPeriod

import kotlinx.datetime.LocalDate

/**
 * Computes "Profit by …" insight breakdowns from in-memory orders, expenses,
 * products and categories, using the supplied [AccountsAnalyticsQuery].
 */
interface AccountsInsightsCalculator {

    /** Top profit drivers ranked by reported NET profit. */
    fun getTopProfitDrivers(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery
    ): List<ProfitDriver>

    /** Ranks categories by reported NET profit. */
    fun getCategoryContributions(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        facetFlows: List<FacetFlowDomain>,
        query: AccountsAnalyticsQuery
    ): List<CategoryContribution>

    /** Profitability by order tier. */
    fun getTierContributions(
        allOrders: List<OrderDomain>,
        query: AccountsAnalyticsQuery
    ): List<TierContribution>

    /** Profit leaks, such as high-volume low-margin products. */
    fun getProfitLeaks(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain> = emptyList(),
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
        query: AccountsAnalyticsQuery
    ): List<ProfitLeak>

    /** Summarizes the active period's profit, looked up from [profitsByPeriod]. */
    fun getPeriodPerformanceSummary(
        profitsByPeriod: Map<LocalDate, Double>,
        period: ResolvedPeriod,
        ordersByPeriod: Map<LocalDate, List<OrderDomain>> = emptyMap()
    ): PeriodPerformanceSummary
}
