package com.garmenix.project.ui.screens.composables.dashboard.utils

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.profitCostBetween
import com.garmenix.project.ui.screens.composables.dashboard.models.BestProductInsight
import com.garmenix.project.ui.screens.composables.dashboard.models.DashboardMetrics
import com.garmenix.project.ui.screens.composables.dashboard.models.ProductPerformanceInsights
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import kotlin.math.abs

// "Today" is the system-local calendar date of the clock's current instant.
fun calculateDashboardMetrics(
    ordersList: List<OrderDomain>?,
    todayCompletedOrders: List<OrderDomain>,
    expenseItems: List<ExpenseDomain>,
    // Categories excluded from the profit cost.
    nonProfitCategoryIds: Set<String> = emptySet(),
): DashboardMetrics {
    // Computed once from the clock and reused below.
    val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    // DatePeriod subtraction crosses month and year boundaries, so March 1 yields the last day of
    // February.
    val yesterday = today.minus(DatePeriod(days = 1))
    // ISO week starting Monday
    val weekStart = today.minus(DatePeriod(days = today.dayOfWeek.ordinal))

    val todayOrders =
        todayCompletedOrders.filter {
            // The input is filtered again by status and date, so anything passed in that is not
            // completed today is ignored. A null updatedAt never matches.
            it.status == OrderStatus.COMPLETED &&
                it.updatedAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.date == today
        }
    val totalSales = todayOrders.sumOf { it.totalAmount }
    val totalOrderCount = todayOrders.size
    // Profit-relevant expenses for today's calendar day in the system zone.
    val totalExpenses =
        expenseItems.profitCostBetween(
            nonProfitCategoryIds = nonProfitCategoryIds,
            from = today,
            to = today,
            timeZone = TimeZone.currentSystemDefault(),
        )
    // Profit subtracts COGS as well as expenses. hasCostData is true when at
    // least one of today's items carries cost data.
    val (todayRevenue, todayCogs, hasCostData) = accumulateRevenueAndCogs(todayOrders)
    // Revenue here is the sum of item totalPrice, not the order totalAmount used for totalSales,
    // so the two can differ. Profit can be negative.
    val totalProfit = todayRevenue - todayCogs - totalExpenses

    // A null ordersList counts as empty. Yesterday's figures and all product insights come from
    // this list, not from todayCompletedOrders.
    val completedOrders = ordersList.orEmpty().filter { it.status == OrderStatus.COMPLETED }
    val yesterdayOrders =
        completedOrders.filter {
            it.updatedAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.date == yesterday
        }
    val yesterdaySales = yesterdayOrders.sumOf { it.totalAmount }
    val yesterdayOrderCount = yesterdayOrders.size
    // Yesterday's expenses use the same single calendar-day window as today's.
    val yesterdayExpensesTotal =
        expenseItems.profitCostBetween(
            nonProfitCategoryIds = nonProfitCategoryIds,
            from = yesterday,
            to = yesterday,
            timeZone = TimeZone.currentSystemDefault(),
        )
    // Yesterday's COGS is computed the same way as today's; hasCostData is
    // taken from today only.
    val (yesterdayRevenue, yesterdayCogs, _) = accumulateRevenueAndCogs(yesterdayOrders)
    val yesterdayProfit = yesterdayRevenue - yesterdayCogs - yesterdayExpensesTotal

    // Per-period best product, filtered in memory from the completed orders.
    val productInsights = ProductPerformanceInsights(
        today = bestProductInsightForPeriod(completedOrders) { orderDate(it) == today },
        week = bestProductInsightForPeriod(completedOrders) {
            // Both ends are inclusive. On a Monday the window is only today, and on a Sunday it
            // spans seven days.
            val d = orderDate(it); d != null && d >= weekStart && d <= today
        },
        month = bestProductInsightForPeriod(completedOrders) {
            // Any date in the current calendar month matches, including dates after today.
            val d = orderDate(it); d != null && d.year == today.year && d.month == today.month
        },
    )

    // completedOrders holds every completed order from ordersList, not only today's.
    return DashboardMetrics(
        totalSales = totalSales,
        totalOrderCount = totalOrderCount,
        totalProfit = totalProfit,
        totalExpenses = totalExpenses,
        hasCostData = hasCostData,
        salesTrend = percentChange(totalSales, yesterdaySales),
        ordersTrend = percentChange(totalOrderCount.toDouble(), yesterdayOrderCount.toDouble()),
        profitTrend = percentChange(totalProfit, yesterdayProfit),
        productInsights = productInsights,
        completedOrders = completedOrders,
    )
}

// Sums revenue / COGS across [orders] items and reports whether any carry cost data.
// The `hasCostData` flag is true iff at least one item has a positive totalCost
// or costPrice. Pure: takes resolved domain entities, no I/O.
private fun accumulateRevenueAndCogs(orders: List<OrderDomain>): Triple<Double, Double, Boolean> {
    var revenue = 0.0
    var cogs = 0.0
    var hasCostData = false
    for (order in orders) {
        for (item in order.items) {
            revenue += item.totalPrice
            // COGS is added only for items with cost data. An item with costPrice > 0 and
            // totalCost 0 sets the flag but adds nothing.
            if (item.totalCost > 0.0 || item.costPrice > 0.0) {
                hasCostData = true
                cogs += item.totalCost
            }
        }
    }
    return Triple(revenue, cogs, hasCostData)
}

// Aggregates best-item insight (quantity/revenue/profit) across the [orders] that
// match [predicate], ordered by revenue, then quantity, both descending. Profit
// subtracts each item's totalCost. Returns null when no items match. Grouping key
// prefers productItemId, falling back to name.
fun bestProductInsightForPeriod(
    orders: List<OrderDomain>,
    predicate: (OrderDomain) -> Boolean,
): BestProductInsight? =
    orders.asSequence()
        .filter(predicate)
        .flatMap { it.items.asSequence() }
        .groupBy { item -> item.productItemId.ifBlank { item.name } }
        .map { (_, items) ->
            BestProductInsight(
                name = items.first().name.ifBlank { "Unknown product" },
                quantitySold = items.sumOf { it.quantity },
                revenue = items.sumOf { it.totalPrice },
                profit = items.sumOf { it.totalPrice - it.totalCost },
            )
        }
        .sortedWith(
            compareByDescending<BestProductInsight> { it.revenue }
                .thenByDescending { it.quantitySold },
        )
        .firstOrNull()

// Order's calendar day in the system zone (null when the order carries
// no timestamp).
fun orderDate(order: OrderDomain): LocalDate? =
    order.updatedAt?.toLocalDateTime(TimeZone.currentSystemDefault())?.date

// Day-over-day % change. Null whenever the prior day OR the today value is zero
// so the caller can hide the indicator (we never compute +N% from a zero
// baseline, never emit +0.0%).
fun percentChange(
    today: Double,
    yesterday: Double,
): Float? {
    // Checking the baseline first avoids dividing by zero.
    if (yesterday == 0.0) return null
    if (today == 0.0) return null
    // For example, today 150 and yesterday 100 give (50 / 100) * 100 = 50%.
    return (((today - yesterday) / abs(yesterday)) * 100).toFloat()
}
