/*
 * Builds the accounts screen's insight figures from raw orders, products, categories, facet flows
 * and expenses. These figures are the top profit drivers, revenue by category and by price tier,
 * low-margin profit leaks, and the best and weakest periods. Each list method first narrows orders
 * through the injected filter using the query, then keeps only completed orders. It then groups
 * line items, sums price and cost, and sorts the results. Profit leaks also take the overall net
 * margin from the profit metrics calculator and use it as their cutoff. The methods share no
 * mutable state, so they can be called in any order.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.itemCount
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.PeriodGranularity
import com.garmenix.project.domain.utils.ResolvedPeriod

import kotlinx.datetime.LocalDate

/**
 * Holds only its two collaborators, so one instance can serve repeated calls.
 */
internal class AccountsInsightsCalculatorImpl(
    private val orderExpenseFilter: AccountsOrderExpenseFilter,
    private val profitMetricsCalculator: AccountsProfitMetricsCalculator
) : AccountsInsightsCalculator {

    override fun getTopProfitDrivers(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): List<ProfitDriver> {
        // Only completed orders count toward any driver, so orders in any other status never
        // appear in these totals.
        val orders = orderExpenseFilter
            .getFilteredOrders(allOrders, products, categories, query)
            .filter { it.status == OrderStatus.COMPLETED }

        val productsById = products.associateBy { it.id }
        // Items are grouped by product item id, or by item name when the id is blank. Two unlinked
        // items both named Tee therefore merge into one driver. The result is sorted by profit,
        // then revenue, both descending, and capped at five.
        return orders
            .flatMap { it.items }
            .groupBy { it.productItemId.ifBlank { it.name } }
            .map { (_, items) ->
                val itemName = items.first().name
                val revenue = items.sumOf { it.totalPrice }
                // The service lookup uses the inventory id when the product item id is blank,
                // unlike the grouping key. It falls back to false when no product matches.
                ProfitDriver(
                    name = itemName.ifBlank { "Unknown product" },
                    revenue = revenue,
                    profit = items.sumOf { it.totalPrice - it.totalCost },
                    quantitySold = items.sumOf { it.quantity },
                    isService = productsById[items.first().productItemId.ifBlank { items.first().inventoryId ?: "" }]?.isService
                        ?: false
                )
            }
            .sortedWith(compareByDescending<ProfitDriver> { it.profit }.thenByDescending { it.revenue })
            .take(5)
    }

    override fun getCategoryContributions(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        facetFlows: List<FacetFlowDomain>,
        query: AccountsAnalyticsQuery
    ): List<CategoryContribution> {
        val orders = orderExpenseFilter
            .getFilteredOrders(allOrders, products, categories, query)
            .filter { it.status == OrderStatus.COMPLETED }

        val productsById = products.associateBy { it.id }
        val categoriesById = categories.associateBy { it.id }
        // Flows are keyed by flowId, which is how categories point to them.
        val flowsById = facetFlows.associateBy { it.flowId }

        val grouped = orders
            .flatMap { it.items }
            .groupBy { item ->
                val product = productsById[item.productItemId.ifBlank { item.inventoryId ?: "" }]
                // Services are bucketed first, whatever their category. Otherwise the chain runs
                // from product to category, then to flow, then to flow name. Any missing link,
                // including no matching product, yields Uncategorized.
                when {
                    product?.isService == true -> "Services"
                    else -> product?.categoryId?.let { categoriesById[it]?.flowId }?.let { flowId ->
                        flowsById[flowId]?.name
                    } ?: "Uncategorized"
                }
            }
            .mapValues { (_, items) ->
                CategoryContribution(
                    name = "",
                    revenue = items.sumOf { it.totalPrice },
                    profit = items.sumOf { it.totalPrice - it.totalCost },
                    share = 0.0,
                    unitsSold = items.itemCount()
                )
            }

        // Share needs the total across all buckets, so name and share stay as placeholders until
        // this second pass fills them in.
        val totalRevenue = grouped.values.sumOf { it.revenue }
        // Share is a fraction, not a percent: 300 revenue out of 1200 gives 0.25. Shares are taken
        // before the cap of five, so the returned shares may sum to less than 1.
        return grouped
            .map { (name, value) ->
                value.copy(
                    name = name,
                    share = if (totalRevenue > 0) value.revenue / totalRevenue else 0.0
                )
            }
            .sortedWith(compareByDescending<CategoryContribution> { it.profit }.thenByDescending { it.revenue })
            .take(5)
    }

    override fun getTierContributions(
        allOrders: List<OrderDomain>,
        query: AccountsAnalyticsQuery
    ): List<TierContribution> {
        val orders = orderExpenseFilter
            .getFilteredOrders(allOrders, emptyList(), emptyList(), query)
            .filter { it.status == OrderStatus.COMPLETED }

        // Tiers are taken from the order, so every item in an order counts toward that order's
        // tier.
        val grouped = orders.groupBy { order -> order.priceTier }
        val totalRevenue = grouped.values.sumOf { ordersInTier ->
            ordersInTier.sumOf { order -> order.items.sumOf { item -> item.totalPrice } }
        }

        // Walking the enum entries skips tiers with no orders and fixes the candidate set. The
        // list is then re-sorted by revenue and is not capped.
        return PriceTier.entries
            .mapNotNull { tier ->
                val tierOrders = grouped[tier] ?: return@mapNotNull null
                if (tierOrders.isEmpty()) return@mapNotNull null
                val items = tierOrders.flatMap { order -> order.items }
                val revenue = items.sumOf { it.totalPrice }
                // Discount per item is (reference minus price) times quantity; a reference of 50,
                // a price of 40 and 3 units give 30.
                TierContribution(
                    tier = tier,
                    revenue = revenue,
                    profit = items.sumOf { it.totalPrice - it.totalCost },
                    share = if (totalRevenue > 0) revenue / totalRevenue else 0.0,
                    unitsSold = items.itemCount(),
                    // Items without a reference price count as sold at full price
                    discountGiven = items.sumOf { item ->
                        item.referencePrice?.let { ref -> (ref - item.price) * item.quantity } ?: 0.0
                    }
                )
            }
            .sortedByDescending { it.revenue }
    }

    override fun getProfitLeaks(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery
    ): List<ProfitLeak> {
        val orders = orderExpenseFilter
            .getFilteredOrders(allOrders, products, categories, query)
            .filter { it.status == OrderStatus.COMPLETED }
        // Expenses go through the same query filter as orders, so the average margin reflects the
        // same slice of data.
        val metrics = profitMetricsCalculator.buildProfitMetrics(
            orders = orders,
            expenses = orderExpenseFilter.getFilteredExpenses(allExpenses, categories, query),
            products = products
        )
        val averageMargin = metrics.netProfitMargin
        val productsById = products.associateBy { it.id }

        return orders
            .flatMap { it.items }
            .groupBy { it.productItemId.ifBlank { it.name } }
            .mapNotNull { (_, items) ->
                val revenue = items.sumOf { it.totalPrice }
                val profit = items.sumOf { it.totalPrice - it.totalCost }
                // Margin is a percentage; 200 revenue and 30 profit give 15, kept as a leak if the
                // average margin is 15 or more.
                val margin = if (revenue > 0) (profit / revenue) * 100 else 0.0
                // Only products selling at or below the overall net margin are leaks
                if (revenue <= 0 || margin > averageMargin) return@mapNotNull null
                // Sorted by highest revenue first, then lowest margin, then lowest profit, and
                // capped at five.
                ProfitLeak(
                    name = items.first().name.ifBlank { "Unknown product" },
                    revenue = revenue,
                    profit = profit,
                    margin = margin,
                    quantitySold = items.sumOf { it.quantity },
                    isService = productsById[items.first().productItemId.ifBlank { items.first().inventoryId ?: "" }]?.isService
                        ?: false
                )
            }
            .sortedWith(
                compareByDescending<ProfitLeak> { it.revenue }
                    .thenBy { it.margin }
                    .thenBy { it.profit }
            )
            .take(5)
    }

    override fun getPeriodPerformanceSummary(
        profitsByPeriod: Map<LocalDate, Double>,
        period: ResolvedPeriod,
        ordersByPeriod: Map<LocalDate, List<OrderDomain>>
    ): PeriodPerformanceSummary {
        // With no periods, the default summary is returned and no insight is built.
        if (profitsByPeriod.isEmpty()) return PeriodPerformanceSummary()
        // Sorting by date first means a tie in profit resolves to the earliest period, since
        // maxByOrNull and minByOrNull keep the first extreme found.
        val sorted = profitsByPeriod.entries.sortedBy { it.key }
        val best = sorted.maxByOrNull { it.value }
        val worst = sorted.minByOrNull { it.value }
        // A plain mean of period profits, not weighted by revenue.
        val avg = sorted.map { it.value }.average()

        fun buildInsight(entry: Map.Entry<LocalDate, Double>): PeriodInsight {
            // Orders here are used as given, without the status filter applied elsewhere. A
            // missing date gives zero revenue and a margin of 0.
            val orders = ordersByPeriod[entry.key].orEmpty()
            val items = orders.flatMap { it.items }
            val revenue = items.sumOf { it.totalPrice }
            // Profit comes from the map and revenue from that period's orders; 250 profit over
            // 1000 revenue gives 25.
            val marginPercent = if (revenue > 0) (entry.value / revenue) * 100 else 0.0

            val tierRevenue = orders
                .groupBy { it.priceTier }
                .mapValues { (_, tierOrders) ->
                    tierOrders.sumOf { order -> order.items.sumOf { it.totalPrice } }
                }
            // When all revenue is retail, no attribution is shown at all.
            val nonRetailRevenue = tierRevenue
                .filterKeys { it != PriceTier.RETAIL }
                .values
                .sum()

            // A tier is named when it brings at least 60% of the period's revenue
            val attribution = if (nonRetailRevenue > 0.0 && revenue > 0.0) {
                // The dominant tier can still be retail: 700 retail and 300 wholesale out of 1000
                // gives 0.7, so the label reads mostly Retail. A 500 and 500 split gives Mixed.
                val dominant = tierRevenue.maxByOrNull { it.value }
                if (dominant != null && dominant.value / revenue >= 0.6) {
                    "mostly ${dominant.key.accountsLabel()}"
                } else "Mixed"
            } else null

            return PeriodInsight(
                label = formatPeriodLabel(entry.key, period),
                profit = entry.value,
                marginPercent = marginPercent,
                tierAttribution = attribution
            )
        }

        // With a single period, best and weakest are built from the same entry.
        return PeriodPerformanceSummary(
            bestPeriod = best?.let(::buildInsight),
            weakestPeriod = worst?.let(::buildInsight),
            averageProfit = avg
        )
    }

    /**
     * The when has no else branch, so a new tier fails to compile until it is given a label here.
     */
    private fun PriceTier.accountsLabel(): String = when (this) {
        PriceTier.RETAIL -> "Retail"
        PriceTier.WHOLESALE -> "Wholesale"
        PriceTier.RESELLER -> "Reseller"
    }

    private fun formatPeriodLabel(date: LocalDate, period: ResolvedPeriod): String =
        when (period.granularity) {
            // The label is the first three letters of the month enum name, so JANUARY becomes JAN
            // followed by the year.
            PeriodGranularity.MONTH -> "${date.month.name.take(3)} ${date.year}"
            // Daily labels pair the month abbreviation with the day of the month and omit the
            // year.
            PeriodGranularity.DAY -> "${date.month.name.take(3)} ${date.day}"
        }
}
