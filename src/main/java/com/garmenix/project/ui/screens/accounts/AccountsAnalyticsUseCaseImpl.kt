/*
 * Serves the accounts analytics by forwarding every call, with its arguments unchanged, to one of
 * four injected collaborators and returning their result as is. Window trimming and order and
 * expense filtering go to orderExpenseFilter, and date-keyed order and profit maps go to
 * periodSeriesCalculator. Summary totals go to profitMetricsCalculator, while rankings,
 * contributions, leaks and period summaries go to insightsCalculator. The types let results chain:
 * filtered orders and the ExpenseCostShare list from getFilteredExpenses fit buildProfitMetrics,
 * and the period maps fit getPeriodPerformanceSummary. Apart from the four references the class
 * holds no state, so its methods can be called in any order.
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

/**
 * All four collaborators are fixed at construction, and replacing one changes only the methods
 * routed to it.
 */
class AccountsAnalyticsUseCaseImpl(
    private val orderExpenseFilter: AccountsOrderExpenseFilter,
    private val periodSeriesCalculator: AccountsPeriodSeriesCalculator,
    private val profitMetricsCalculator: AccountsProfitMetricsCalculator,
    private val insightsCalculator: AccountsInsightsCalculator
) : AccountsAnalyticsUseCase {

    /**
     * The window length is nullable, and orderExpenseFilter decides what null means, not this
     * class.
     */
    override fun applyHistoryWindow(
        orders: List<OrderDomain>,
        historyWindowDays: Int?
    ): List<OrderDomain> {
        return orderExpenseFilter.applyHistoryWindow(orders, historyWindowDays)
    }

    /**
     * Handled by the same filter object as applyHistoryWindow, taking the same nullable window
     * length, but it works on expenses instead of orders.
     */
    override fun applyHistoryWindowToExpenses(
        expenses: List<ExpenseDomain>,
        historyWindowDays: Int?
    ): List<ExpenseDomain> {
        return orderExpenseFilter.applyHistoryWindowToExpenses(expenses, historyWindowDays)
    }

    override fun getTopProfitDrivers(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): List<ProfitDriver> = insightsCalculator.getTopProfitDrivers(allOrders, products, categories, query)

    override fun getCategoryContributions(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        facetFlows: List<FacetFlowDomain>,
        query: AccountsAnalyticsQuery
    ): List<CategoryContribution> =
        insightsCalculator.getCategoryContributions(allOrders, products, categories, facetFlows, query)

    override fun getTierContributions(
        allOrders: List<OrderDomain>,
        query: AccountsAnalyticsQuery
    ): List<TierContribution> = insightsCalculator.getTierContributions(allOrders, query)

    /**
     * This is the only insight method that also receives the expense list, besides orders,
     * products and categories.
     */
    override fun getProfitLeaks(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): List<ProfitLeak> =
        insightsCalculator.getProfitLeaks(allOrders, allExpenses, products, categories, query)

    /**
     * Takes already grouped data instead of raw orders, so the caller builds profitsByPeriod and
     * ordersByPeriod first, for example from getProfitTrendSeries and getOrdersByPeriod, and
     * passes the matching ResolvedPeriod.
     */
    override fun getPeriodPerformanceSummary(
        profitsByPeriod: Map<LocalDate, Double>,
        period: ResolvedPeriod,
        ordersByPeriod: Map<LocalDate, List<OrderDomain>>
    ): PeriodPerformanceSummary =
        insightsCalculator.getPeriodPerformanceSummary(profitsByPeriod, period, ordersByPeriod)

    override fun getOrdersByDay(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, List<OrderDomain>> =
        periodSeriesCalculator.getOrdersByDay(allOrders, products, categories, query)

    override fun getOrdersByPeriod(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, List<OrderDomain>> =
        periodSeriesCalculator.getOrdersByPeriod(allOrders, products, categories, query)

    override fun getDailyProfits(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, Double> =
        periodSeriesCalculator.getDailyProfits(allOrders, products, categories, query)

    /**
     * Unlike getDailyProfits, this and getProfitTrendSeries also take expenses, and both return a
     * map from date to a Double value.
     */
    override fun getProfitBreakdownSeries(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, Double> =
        periodSeriesCalculator.getProfitBreakdownSeries(allOrders, allExpenses, products, categories, query)

    override fun getProfitTrendSeries(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): Map<LocalDate, Double> =
        periodSeriesCalculator.getProfitTrendSeries(allOrders, allExpenses, products, categories, query)

    /**
     * Does no filtering here: expenses arrive as ExpenseCostShare, the type getFilteredExpenses
     * returns, so callers pass lists that are already filtered.
     */
    override fun buildProfitMetrics(
        orders: List<OrderDomain>,
        expenses: List<ExpenseCostShare>,
        products: List<ProductDomain>
    ): ProfitMetrics =
        profitMetricsCalculator.buildProfitMetrics(orders, expenses, products)

    override fun getFilteredOrders(
        orders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): List<OrderDomain> =
        orderExpenseFilter.getFilteredOrders(orders, products, categories, query)

    /**
     * Takes exactly the same arguments as getFilteredOrders, so one query yields both the current
     * and the comparison order lists.
     */
    override fun getPreviousComparisonOrders(
        orders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): List<OrderDomain> =
        orderExpenseFilter.getPreviousComparisonOrders(orders, products, categories, query)

    override fun getFilteredExpenses(
        expenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): List<ExpenseCostShare> =
        orderExpenseFilter.getFilteredExpenses(expenses, categories, query)

    /**
     * This is the expense counterpart of getPreviousComparisonOrders, and like getFilteredExpenses
     * it needs no product list.
     */
    override fun getPreviousComparisonExpenses(
        expenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): List<ExpenseCostShare> =
        orderExpenseFilter.getPreviousComparisonExpenses(expenses, categories, query)
}
