/*
 * Builds one product's detail view from a completed-orders source and an already-built report. The
 * main function keeps the orders inside the period and sums this product's units in each order. It
 * passes the resulting (time, units) pairs to one of three bucket builders, chosen by the shape of
 * the period. Each builder fills gaps with zero so the chart has a continuous axis.
 * Bought-together counts come from the same filtered orders.
 */
package com.garmenix.project.ui.screens.productinsights.utils

import com.garmenix.project.domain.models.ProductInsightsSource
import com.garmenix.project.domain.utils.PeriodGranularity
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightDetail
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsReport
import com.garmenix.project.ui.screens.productinsights.models.ProductPairing
import com.garmenix.project.ui.screens.productinsights.models.ProductUnitsBucket
import com.garmenix.project.ui.utils.formatDayMonth
import com.garmenix.project.ui.utils.formatShortMonth

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus

/**
 * Builds the per-product detail for [productId]: its report row, how its units moved within the
 * selected period (hour-by-hour when that period is one day, else daily/monthly), and the top
 * bought-together products. Returns `null` when the product isn't in the report.
 */
fun buildProductInsightDetail(
    source: ProductInsightsSource,
    report: ProductInsightsReport,
    productId: String,
    period: ResolvedPeriod,
    zone: TimeZone,
): ProductInsightDetail? {
    // The report acts as the gate: a product absent from its rows yields null even when orders
    // contain it.
    val row = report.rows.firstOrNull { it.id == productId } ?: return null
    val orders = source.completedOrders(zone).filter { (_, at) -> period.contains(at.date) }
    // Items are matched by insightKey, so several items sharing a key count as one product, and
    // their quantities are summed together per order below.
    val withProduct = orders.filter { (order, _) -> order.items.any { it.insightKey() == productId } }
    val units = withProduct.map { (order, at) ->
        at to order.items.filter { it.insightKey() == productId }.sumOf { it.quantity }
    }

    val single = period.isSingleDay
    // A single-day period takes precedence over granularity, so a one-day period always gets
    // hourly buckets whatever its granularity.
    val buckets = when {
        single -> hourlyBuckets(units.map { (at, q) -> at.hour to q })
        period.granularity == PeriodGranularity.MONTH -> monthlyBuckets(period, units.map { (at, q) -> at.date to q })
        else -> dailyBuckets(period, units.map { (at, q) -> at.date to q })
    }

    // Pairing names come from the report when present; otherwise the item name from the first
    // grouped order is used.
    val nameById = report.rows.associate { it.id to it.name }
    // A pairing's count is the number of orders containing both products, not units. Ties keep
    // first-seen order, since groupBy preserves insertion order and the sort is stable.
    val pairings = withProduct
        .flatMap { (order, _) ->
            order.items
                .map { it.insightKey() to it.name }
                .distinctBy { it.first } // count each co-occurring product once per order
        }
        .filter { (id, _) -> id != productId }
        .groupBy({ (id, _) -> id }, { (_, name) -> name })
        .map { (id, names) -> ProductPairing(productId = id, name = nameById[id] ?: names.first(), count = names.size) }
        .sortedByDescending { it.count }
        .take(MAX_PAIRINGS)

    // revenueShare is a percentage: a revenue of 250 out of 1000 gives 25.0. It is null when
    // either value is zero or negative, which also avoids dividing by zero.
    return ProductInsightDetail(
        row = row,
        buckets = buckets,
        hourly = single,
        pairings = pairings,
        revenueShare = if (report.totalRevenue > 0 && row.revenue > 0) row.revenue / report.totalRevenue * 100 else null,
    )
}

private fun hourLabel(hour: Int): String {
    // For example, 0 gives 12am, 12 gives 12pm and 13 gives 1pm.
    val h12 = if (hour % 12 == 0) 12 else hour % 12
    return "$h12${if (hour < 12) "am" else "pm"}"
}

private fun hourlyBuckets(units: List<Pair<Int, Double>>): List<ProductUnitsBucket> {
    val byHour = units.groupBy({ it.first }, { it.second }).mapValues { it.value.sum() }
    // The axis always spans at least 8am to 8pm, and sales outside that widen it. A sale at hour 6
    // gives 6am to 8pm; no sales gives 13 zero buckets.
    val first = (byHour.keys.minOrNull() ?: 8).coerceAtMost(8)
    val last = (byHour.keys.maxOrNull() ?: 20).coerceAtLeast(20)
    return (first..last).map { hour -> ProductUnitsBucket(hourLabel(hour), byHour[hour] ?: 0.0) }
}

private fun dailyBuckets(
    period: ResolvedPeriod,
    units: List<Pair<LocalDate, Double>>,
): List<ProductUnitsBucket> {
    val byDate = units.groupBy({ it.first }, { it.second }).mapValues { it.value.sum() }
    // Walks day by day from start through dataEnd inclusive, emitting zero for days without sales;
    // if start is after dataEnd, the list is empty.
    return generateSequence(period.start) { it.plus(DatePeriod(days = 1)) }
        .takeWhile { it <= period.dataEnd }
        .map { date -> ProductUnitsBucket(formatDayMonth(date), byDate[date] ?: 0.0) }
        .toList()
}

private fun monthlyBuckets(
    period: ResolvedPeriod,
    units: List<Pair<LocalDate, Double>>,
): List<ProductUnitsBucket> {
    val byMonth = units.groupBy({ it.first.year to it.first.month }, { it.second }).mapValues { it.value.sum() }
    // Starting on the first of start's month keeps a mid-month start's month inside the dataEnd
    // bound. Keying on (year, month) keeps the same month in different years separate.
    return generateSequence(LocalDate(period.start.year, period.start.month, 1)) { it.plus(DatePeriod(months = 1)) }
        .takeWhile { it <= period.dataEnd }
        .map { month -> ProductUnitsBucket(formatShortMonth(month), byMonth[month.year to month.month] ?: 0.0) }
        .toList()
}

/** Maximum number of bought-together products in the detail. */
private const val MAX_PAIRINGS = 3
