/*
 * Turns filtered orders and expenses into date-keyed series for the accounts charts. Each series
 * starts from orders that the injected filter keeps and that have COMPLETED status. Each order is
 * dated by its update time in the system time zone, or by the period's today when that time is
 * null. Dates are folded into day or month buckets by the period's granularity, and the
 * period-wide series list every bucket from the start bucket up to a cutoff. Expenses from the
 * same filter are summed per bucket and subtracted from gross profit, which is item price minus
 * item cost.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.PeriodGranularity
import com.garmenix.project.domain.utils.ResolvedPeriod

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

class AccountsPeriodSeriesCalculatorImpl(
    private val orderExpenseFilter: AccountsOrderExpenseFilter,
) : AccountsPeriodSeriesCalculator {

    override fun getOrdersByDay(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, List<OrderDomain>> {
        // Order dates depend on the device's default zone, so the same order can land on different
        // days in different zones.
        val tz = TimeZone.currentSystemDefault()
        // Only days with at least one order appear and no granularity bucketing is applied;
        // sorting before associate yields a map that iterates in ascending date order.
        return completedOrders(allOrders, products, categories, query)
            .groupBy { it.updatedAt?.toLocalDateTime(tz)?.date ?: query.period.today }
            .entries
            .sortedBy { it.key }
            .associate { it.key to it.value }
    }

    override fun getOrdersByPeriod(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, List<OrderDomain>> {
        val grouped = groupOrdersByBucket(
            orders = completedOrders(allOrders, products, categories, query),
            period = query.period,
        )
        val measuredUntil = query.period.dataEnd
        // Keys run up to dataEnd, not end, and a bucket without orders maps to an empty list
        // rather than being left out.
        return bucketKeys(query.period, until = measuredUntil).associateWith { key ->
            grouped[key].orEmpty()
        }
    }

    /**
     * Gross profits per day of completed orders.
     */
    override fun getDailyProfits(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, Double> {
        // Gross profit only, with no expenses subtracted; days absent from getOrdersByDay stay
        // absent here.
        return getOrdersByDay(allOrders, products, categories, query).mapValues { (_, orders) ->
            orders.sumOf { order ->
                order.items.sumOf { item -> item.totalPrice - item.totalCost }
            }
        }
    }

    override fun getProfitBreakdownSeries(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, Double> {
        val expensesByBucket = getExpensesByBucket(allExpenses, categories, query)
        // Keys come from getOrdersByPeriod, so expense totals for buckets after dataEnd are
        // dropped; for example, gross 50 and expenses 80 in one bucket give -30.
        return getOrdersByPeriod(allOrders, products, categories, query).mapValues { (key, orders) ->
            val grossProfit = orders
                .sumOf { order -> order.items.sumOf { it.totalPrice - it.totalCost } }
            val spending = expensesByBucket[key] ?: 0.0
            grossProfit - spending
        }
    }

    override fun getProfitTrendSeries(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, Double> {
        // The map is keyed only by buckets that hold orders; the lookup below supplies zero for
        // the rest.
        val dailyProfits = groupOrdersByBucket(
            orders = completedOrders(allOrders, products, categories, query),
            period = query.period,
        ).mapValues { (_, orders) ->
            orders.sumOf { order -> order.items.sumOf { it.totalPrice - it.totalCost } }
        }

        val dailyExpenses = getExpensesByBucket(allExpenses, categories, query)

        // Unlike the breakdown series, keys run to period.end rather than dataEnd, and a bucket
        // with neither orders nor expenses yields 0.0.
        return bucketKeys(query.period, until = query.period.end).associateWith { bucket ->
            val sales = dailyProfits[bucket] ?: 0.0
            val spending = dailyExpenses[bucket] ?: 0.0
            sales - spending
        }
    }

    /**
     * The status check runs after the injected filter, so only completed orders that the filter
     * also keeps reach any series.
     */
    private fun completedOrders(
        allOrders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): List<OrderDomain> =
        orderExpenseFilter.getFilteredOrders(allOrders, products, categories, query)
            .filter { it.status == OrderStatus.COMPLETED }

    private fun groupOrdersByBucket(
        orders: List<OrderDomain>,
        period: ResolvedPeriod,
    ): Map<LocalDate, List<OrderDomain>> {
        val tz = TimeZone.currentSystemDefault()
        return orders.groupBy { order ->
            bucketKey(
                date = order.updatedAt?.toLocalDateTime(tz)?.date ?: period.today,
                period = period,
            )
        }
    }

    private fun getExpensesByBucket(
        allExpenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): Map<LocalDate, Double> {
        return orderExpenseFilter
            .getFilteredExpenses(allExpenses, categories, query)
            .groupBy { share -> bucketKey(share.date, query.period) }
            .mapValues { (_, expenses) -> expenses.sumOf { it.amount } }
    }

    /**
     * With MONTH, every day of a month maps to day 1 of that month, so day 17 becomes day 1; with
     * DAY the date is returned unchanged.
     */
    private fun bucketKey(date: LocalDate, period: ResolvedPeriod): LocalDate =
        when (period.granularity) {
            PeriodGranularity.DAY -> date
            PeriodGranularity.MONTH -> LocalDate(date.year, date.month, 1)
        }

    /**
     * Starts at the bucket holding period.start and steps one day or one month while the key is
     * not after until. For example, a start on the 20th of a month with until on the 5th two
     * months later gives three month keys. If until falls before the first key, the list is empty.
     */
    private fun bucketKeys(period: ResolvedPeriod, until: LocalDate): List<LocalDate> {
        val step = when (period.granularity) {
            PeriodGranularity.DAY -> DateTimeUnit.DAY
            PeriodGranularity.MONTH -> DateTimeUnit.MONTH
        }
        val first = bucketKey(period.start, period)
        return generateSequence(first) { it.plus(1, step) }
            .takeWhile { it <= until }
            .toList()
    }
}
