/*
 * Builds one business's daily dashboard summary from locally stored orders, order items, returns,
 * expenses, categories, products and raw materials. getTodaySummary joins items and returns onto
 * orders, keeps today's completed orders net of refunds, and derives sales, revenue, COGS,
 * expenses and net profit from them. When today has completed orders, buildProfitComparison
 * repeats the same revenueAndCogs and expensesFor steps for the previous calendar day and pairs
 * both days' metrics. An Error result from any repository read yields an empty list, empty set or
 * zero for that piece, so the rest of the summary is still produced.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.ProfitComparison
import com.garmenix.project.domain.models.ProfitMetrics
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.nonProfitCategoryIds
import com.garmenix.project.domain.utils.netOfRefunds
import com.garmenix.project.domain.utils.OrderReturnSummaryBuilder
import com.garmenix.project.domain.utils.profitCostBetween

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Computes a local-first daily business summary.
 */
class DailySummaryUseCaseImpl(
    private val orderLocalRepository: OrderLocalRepository,
    private val orderReturnLocalRepository: OrderReturnLocalRepository,
    private val expenseLocalRepository: ExpenseLocalRepository,
    private val facetFlowLocalRepository: FacetFlowLocalRepository,
    private val productLocalRepository: ProductLocalRepository,
    private val rawMaterialLocalRepository: RawMaterialLocalRepository,
    private val instantManagerUseCase: InstantManagerUseCase
) : DailySummaryUseCase {

    override suspend fun getTodaySummary(businessId: String): DailySummaryDomain {
        // Attach items and returns, fail-soft on each read — a missing half only degrades that metric.
        val orders = (orderLocalRepository.getOrdersByBusinessId(businessId) as? DataResult.Success)
            ?.data.orEmpty()
        // Items are read once for the whole business and grouped by orderId, so each order takes
        // its list by map lookup; an order with no entry gets an empty list and so contributes 0
        // to COGS and nothing to the top products.
        val itemsByOrder = when (val result = orderLocalRepository.getOrderItemsByBusinessId(businessId)) {
            is DataResult.Success -> result.data.groupBy { it.orderId }
            is DataResult.Error -> emptyMap()
        }
        val returns = (orderReturnLocalRepository.getReturnsByBusinessId(businessId) as? DataResult.Success)
            ?.data.orEmpty()
        val ordersWithReturns = OrderReturnSummaryBuilder.attach(
            orders.map { it.copy(items = itemsByOrder[it.orderId].orEmpty()) },
            returns
        )

        // Only COMPLETED orders whose updatedAt instantManagerUseCase.isToday accepts are kept,
        // and orders with a null updatedAt are dropped. netOfRefunds runs after the filter, so it
        // works only on this subset.
        val todayCompletedOrders = ordersWithReturns.filter { order ->
            order.status == OrderStatus.COMPLETED &&
                order.updatedAt?.let { instantManagerUseCase.isToday(it) } == true
        }.netOfRefunds()

        // Summed from totalAmount of the same net-of-refunds list that revenueAndCogs sums, so
        // sales equals todayRevenue.
        val sales = todayCompletedOrders.sumOf { it.totalAmount }
        val (todayRevenue, todayCOGS) = revenueAndCogs(todayCompletedOrders)
        val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        // Today's date comes from OraClock in the system default time zone, and the expenses are
        // taken for that single date; for example, revenue 500, COGS 300 and expenses 50 give a
        // net profit of 150.
        val todayExpenses = expensesFor(businessId, today)
        // P&L: sales-basis net profit of today = net revenue − COGS − operating expenses.
        val netProfit = todayRevenue - todayCOGS - todayExpenses

        val hasOrdersToday = todayCompletedOrders.isNotEmpty()
        val lowStock = lowStockCount(businessId)
        val uncategorizedProducts = uncategorizedProductCount(businessId)
        // The comparison is built only when today has completed orders; a day with none returns
        // null even if yesterday had activity.
        val comparison = if (hasOrdersToday) {
            buildProfitComparison(
                businessId = businessId,
                allOrders = ordersWithReturns,
                today = today,
                todayRevenue = todayRevenue,
                todayCOGS = todayCOGS,
                todayExpenses = todayExpenses,
                todayOrderCount = todayCompletedOrders.size
            )
        } else {
            null
        }

        // topDeductedProducts reads the same filtered list, so its quantities aggregate across all
        // of today's completed orders.
        return DailySummaryDomain(
            sales = sales,
            orderCount = todayCompletedOrders.size,
            profit = netProfit,
            hasActivity = hasOrdersToday,
            lowStockCount = lowStock,
            uncategorizedProductCount = uncategorizedProducts,
            profitComparison = comparison,
            topDeductedProducts = topDeductedProducts(todayCompletedOrders)
        )
    }

    /**
     * Items are grouped by name rather than by product id, so products sharing a name merge, and
     * items with a blank name or a non-positive quantity are dropped. For example, Shirt 3, Cap 5
     * and Shirt 4 give Shirt 7 then Cap 5. The sort is stable, so tied quantities keep first-seen
     * order.
     */
    private fun topDeductedProducts(
        todayCompletedOrders: List<OrderDomain>,
        limit: Int = 2
    ): List<ProductDeductionDomain> {
        return todayCompletedOrders
            .flatMap { order -> order.items }
            .filter { item -> item.name.isNotBlank() && item.quantity > 0 }
            .groupBy { item -> item.name }
            .map { (name, entries) ->
                ProductDeductionDomain(
                    productName = name,
                    quantity = entries.sumOf { item -> item.quantity }
                )
            }
            .sortedByDescending { it.quantity }
            .take(limit)
    }
    
    /**
     * Compare today vs yesterday P&L.
     */
    private suspend fun buildProfitComparison(
        businessId: String,
        allOrders: List<com.garmenix.project.domain.models.supabase.OrderDomain>,
        today: LocalDate,
        todayRevenue: Double,
        todayCOGS: Double,
        todayExpenses: Double,
        todayOrderCount: Int
    ): ProfitComparison {
        // kotlinx-datetime date arithmetic crosses month and year boundaries, so the first of a
        // month maps to the last day of the previous month.
        val yesterday = today.minus(DatePeriod(days = 1))
        
        // Filter yesterday's completed orders
        val yesterdayCompletedOrders = allOrders.filter { order ->
            order.status == OrderStatus.COMPLETED &&
            order.updatedAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.date == yesterday
        }.netOfRefunds()

        // Yesterday's orders are matched by the date of updatedAt in the system default zone, and
        // nulls are excluded, before going through the same revenue and COGS step used for today.
        val (yesterdayRevenue, yesterdayCOGS) = revenueAndCogs(yesterdayCompletedOrders)
        val yesterdayExpenses = expensesFor(businessId, yesterday)

        // Both days go through the same calculation, and the comparison keeps only totalRevenue,
        // netProfit and netProfitMargin from each.
        val todayMetrics = ProfitMetrics.calculate(todayRevenue, todayCOGS, todayOrderCount, todayExpenses)
        val yesterdayMetrics = ProfitMetrics.calculate(
            yesterdayRevenue, yesterdayCOGS, yesterdayCompletedOrders.size, yesterdayExpenses
        )

        return ProfitComparison(
            currentRevenue = todayMetrics.totalRevenue,
            previousRevenue = yesterdayMetrics.totalRevenue,
            currentProfit = todayMetrics.netProfit,
            previousProfit = yesterdayMetrics.netProfit,
            currentMargin = todayMetrics.netProfitMargin,
            previousMargin = yesterdayMetrics.netProfitMargin
        )
    }

    /** Sum revenue and COGS for a (already net-of-refunds) order set, using the COGS
     *  priority totalCost → costPrice×qty → 0. */
    private fun revenueAndCogs(completedOrders: List<OrderDomain>): Pair<Double, Double> {
        var revenue = 0.0
        var cogs = 0.0
        // Revenue takes each order's totalAmount as given, while COGS is built item by item.
        for (order in completedOrders) {
            revenue += order.totalAmount
            for (item in order.items) {
                // For example, an item with totalCost 40 adds 40 whatever its costPrice, and one
                // with totalCost 0, costPrice 12 and quantity 3 adds 36. A zero or negative value
                // falls through to the next branch.
                cogs += when {
                    item.totalCost > 0 -> item.totalCost
                    item.costPrice > 0 -> item.costPrice * item.quantity
                    else -> 0.0
                }
            }
        }
        return revenue to cogs
    }

    /** Sum a day's expenses net of non-profit categories; 0 when expenses can't be read. */
    private suspend fun expensesFor(businessId: String, date: LocalDate): Double {
        // If the expense read fails, the method returns 0 without reading categories. The full
        // expense list is fetched on each call, so building the comparison reads it a second time.
        val expenses = (expenseLocalRepository.getExpensesByBusinessId(businessId) as? DataResult.Success)
            ?.data ?: return 0.0
        // A failed category read gives an empty set, so no expense is left out as non-profit.
        val nonProfitIds = when (val result = facetFlowLocalRepository.getCategoriesByBusinessId(businessId)) {
            is DataResult.Success -> result.data.nonProfitCategoryIds()
            is DataResult.Error -> emptySet()
        }
        return expenses.profitCostBetween(
            nonProfitCategoryIds = nonProfitIds,
            from = date,   // same → single day
            to = date,
            timeZone = TimeZone.currentSystemDefault()
        )
    }

    /**
     * Low-stock products and low-stock raw materials are added into one count, and a failed read
     * on either side contributes 0 while the other still counts.
     */
    private suspend fun lowStockCount(businessId: String): Int {
        val lowStockProducts = when (val result = productLocalRepository.getLowStockProducts(businessId)) {
            is DataResult.Success -> result.data.size
            is DataResult.Error -> 0
        }

        val lowStockMaterials = when (val result = rawMaterialLocalRepository.getLowStockRawMaterials(businessId)) {
            is DataResult.Success -> result.data.size
            is DataResult.Error -> 0
        }

        return lowStockProducts + lowStockMaterials
    }

    /**
     * Products whose categoryId is null, empty or whitespace count as uncategorized, and a failed
     * read reports 0.
     */
    private suspend fun uncategorizedProductCount(businessId: String): Int {
        return when (val result = productLocalRepository.getProductsByBusinessId(businessId)) {
            is DataResult.Success -> result.data.count { it.categoryId.isNullOrBlank() }
            is DataResult.Error -> 0
        }
    }
}
