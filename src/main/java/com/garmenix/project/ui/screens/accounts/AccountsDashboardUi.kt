/*
 * Turns the Accounts tab's precomputed profit metrics, period comparison, trend series, per-day
 * orders and insight lists into one display model made of strings, tones and bar fractions.
 * buildAccountsDashboardUi is the entry point. It first derives whether a filter is active and
 * picks gross or net profit to match. Then it builds the delta pill, headline, KPI cards, trend
 * chart, day cards and insight tabs in turn, all sharing the filtered flag, the context phrase and
 * the comparison results. readablePercentChange decides whether a change reads as a percent or as
 * an amount, and missingCostText warns about sold items without a cost price.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.domain.models.ProfitComparison
import com.garmenix.project.domain.models.ProfitMetrics
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.itemCount
import com.garmenix.project.domain.usecases.money.MoneyMovedSummary
import com.garmenix.project.domain.utils.PeriodGranularity
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.accounts.utils.isJustStarted
import com.garmenix.project.ui.screens.accounts.utils.label
import com.garmenix.project.ui.screens.accounts.utils.previousPeriodName
import com.garmenix.project.ui.screens.accounts.utils.sumRevenueAndCost
import com.garmenix.project.ui.screens.composables.money.MoneyInHandUi
import com.garmenix.project.ui.screens.composables.order.historyCutoff
import com.garmenix.project.ui.utils.formatPeriodDay
import com.garmenix.project.ui.utils.contextPhrase
import com.garmenix.project.ui.utils.label
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus

/**
 * UI model for the Accounts tab: net profit → supporting KPIs (incl. profit
 * margin) → trend → per-day breakdown.
 */
data class AccountsDashboardUi(
    val dateLabel: String,
    val money: MoneyInHandUi?,
    /** Filter advisory text. */
    val headline: String,
    /** Whether any filter is active. */
    val filtered: Boolean,
    /** Display name of the active filter, for the hero's filtered label. */
    val filterName: String?,
    val netLabel: String,
    val net: Double,
    val netSubtitle: String,
    val netMargin: Int?,
    val netMarginLabel: String,
    val deltaPill: DeltaPill,
    val spark: List<Double>,
    val kpis: List<KpiUi>,
    val overShort: Double?,
    /** Money moved for the period. */
    val moneyMoved: String? = null,
    /** Non-null when cost-less revenue is in scope. */
    val missingCostText: String? = null,
    val showStartedBanner: Boolean,
    val startedBannerText: String,
    val previousName: String,
    val contextPhrase: String,
    val trend: TrendUi?,
    /** Header title for the daily/hourly breakdown section. */
    val breakdownTitle: String,
    /** Day count of the active period. */
    val dayCount: Int,
    val days: List<DayCardUi>,
    val insights: InsightsUi,
)

/**
 * Largest percent change still shown as a percent. Beyond it the change is shown as an amount.
 */
private const val MAX_READABLE_PERCENT = 100.0

/**
 * Returns null when there is no positive base to divide by, when current is negative, or when the
 * change is beyond ±100%, and callers then show an amount instead. For example, current 150 and
 * previous 100 give 50.0, while current 250 and previous 100 give 150, which is over the cap, so
 * the result is null.
 */
private fun readablePercentChange(current: Double, previous: Double): Double? {
    if (previous <= 0.0 || current < 0.0) return null
    val raw = (current - previous) / previous * 100
    return if (kotlin.math.abs(raw) <= MAX_READABLE_PERCENT) raw else null
}

/**
 * A negative amount is shown by its size with "loss", so -40 becomes the formatted 40 followed by
 * "loss"; zero counts as profit.
 */
private fun profitOrLoss(amount: Double, profitWord: String): String =
    if (amount < 0) "${formatCurrency(kotlin.math.abs(amount))} loss"
    else "${formatCurrency(amount)} $profitWord"

/**
 * Describes products that were sold but have no cost price, so gross profit is overstated.
 * Returns null when nothing is missing.
 */
fun missingCostText(
    orders: List<OrderDomain>,
    products: Map<String, ProductDomain>,
    context: String
): String? {
    // Only top-level lines are checked; attached items are skipped.
    val topLevel = orders.flatMap { it.items }.filter { it.attachedToItemId == null }
    // An item is flagged only when it earned something but has a zero or negative cost price, so
    // free items with a zero total price are never listed.
    val withoutCost = topLevel
        .filter { it.costPrice <= 0.0 && it.totalPrice > 0.0 }
        .filter {
            // Services carry no cost price, so they are skipped.
            val product = products[it.productItemId.ifBlank { it.inventoryId ?: "" }]
            product?.isService != true
        }
        // Names are de-duplicated for display.
        .map { it.name.trim().ifBlank { "Unnamed item" } }
        .distinct()
    // Null, not an empty string, so the caller can hide the note entirely.
    if (withoutCost.isEmpty()) return null
    // At most three names are shown, so five names read as "A, B, C and 2 more".
    val preview = withoutCost.take(3).joinToString(", ")
    val more = if (withoutCost.size > 3) " and ${withoutCost.size - 3} more" else ""
    // The subject and verb follow the count, as in "1 item sold … has" versus "4 items sold …
    // have".
    val subject = if (withoutCost.size == 1) {
        "1 item sold $context has"
    } else {
        "${withoutCost.size} items sold $context have"
    }
    return "$subject no cost price ($preview$more), so gross profit looks higher than it is. " +
        "Add the cost in Inventory."
}

/**
 * Builds the whole dashboard from inputs that are already aggregated, without querying anything. A
 * non-null filterName switches the screen to contribution mode: it uses gross profit, a
 * placeholder Expenses card, zero implied day expenses and no cash variance.
 */
@Suppress("LongParameterList")
fun buildAccountsDashboardUi(
    period: ResolvedPeriod,
    historyWindowDays: Int?,
    metrics: ProfitMetrics,
    comparison: ProfitComparison,
    comparisonContext: String,
    trendSeries: Map<LocalDate, Double>,
    breakdownProfits: Map<LocalDate, Double>,
    ordersByPeriod: Map<LocalDate, List<OrderDomain>>,
    products: List<ProductDomain>,
    performanceSummary: PeriodPerformanceSummary,
    profitDrivers: List<ProfitDriver>,
    profitLeaks: List<ProfitLeak>,
    categoryContributions: List<CategoryContribution>,
    tierContributions: List<TierContribution>,
    filterName: String?,
    money: MoneyInHandUi?,
    overShort: Double?,
    /** Drives the "Money moved" line. */
    moneyMoved: MoneyMovedSummary? = null
): AccountsDashboardUi {
    // This single flag drives most of the labels, values and branches below.
    val filtered = filterName != null
    val netLabel = if (filtered) "Contribution" else "Net profit"
    // A filtered view uses gross profit, matching the Expenses card's "Not split by flow"
    // placeholder.
    val net = if (filtered) metrics.grossProfit else metrics.netProfit
    val contextPhrase = period.contextPhrase
    // Revenue with no counted orders still counts as having sales.
    val hasSales = metrics.orderCount > 0 || metrics.totalRevenue > 0.0

    // Three states: the previous period lies outside the available history, there is nothing
    // to compare, or there is a change to show.
    val lockedHistoryCutoff = historyCutoff(period.today, historyWindowDays)
    // A null cutoff never locks; otherwise the previous period is locked only when it starts
    // before the cutoff.
    val previousLocked = lockedHistoryCutoff != null && period.previousStart < lockedHistoryCutoff
    // Any nonzero previous value counts as a prior period, including a loss, so previous revenue
    // 200 with previous profit 0 still compares.
    val hasPriorPeriod = comparison.previousRevenue != 0.0 || comparison.previousProfit != 0.0
    // Computed once and shared by the pill and the headline, so both always agree on whether a
    // percent is shown.
    val pct = readablePercentChange(comparison.currentProfit, comparison.previousProfit)
    val profitDiff = comparison.currentProfit - comparison.previousProfit
    val moneySuffix = if (filtered) "contribution" else "profit"
    val delta =
        when {
            // The order of checks matters: a locked period wins even when previous data exists,
            // then the case with nothing to compare, then a percent, then an amount.
            previousLocked ->
                DeltaPill(
                    "No comparison · $comparisonContext is outside your history",
                    PillTone.NEUTRAL
                )
            // Example: previous revenue 200 with previous profit 0 passes this check, but pct is
            // null because the base is zero, so the amount pill below is used.
            !hasPriorPeriod -> DeltaPill("Nothing to compare $comparisonContext", PillTone.NEUTRAL)
            // A change of exactly 0% counts as positive and shows "▲ 0%".
            pct != null ->
                DeltaPill(
                    "${if (pct >= 0) "▲" else "▼"} ${kotlin.math.abs(pct).roundToInt()}% vs $comparisonContext",
                    if (pct >= 0) PillTone.POSITIVE else PillTone.NEGATIVE
                )
            // Changes too large to read as a percent are shown as an amount.
            else ->
                DeltaPill(
                    "${if (profitDiff >= 0) "▲" else "▼"} ${formatCurrency(kotlin.math.abs(profitDiff))} vs $comparisonContext",
                    if (profitDiff >= 0) PillTone.POSITIVE else PillTone.NEGATIVE
                )
        }

    // Only the first entry is used as-is, so ranking the lists is left to the caller.
    val topDriver = profitDrivers.firstOrNull()?.name
    val topLeak = profitLeaks.firstOrNull()?.name

    // The headline names at most one product: the top driver or the top leak.
    val headline =
        when {
            // The expenses-only wording appears only when unfiltered, because a filtered figure
            // leaves out expenses.
            !hasSales && !filtered && metrics.expenses > 0 ->
                "No sales yet $contextPhrase · ${formatCurrency(metrics.expenses)} in expenses recorded."
            !hasSales -> "No sales recorded yet $contextPhrase."
            // A percent headline needs a comparable, unlocked prior period; otherwise the plain
            // amount headline in the last branch is used.
            hasPriorPeriod && !previousLocked ->
                when {
                    // Here pct is null because the change exceeded 100% or the previous profit was
                    // not positive, so both sides are written out as profit or loss.
                    pct == null ->
                        "${profitOrLoss(comparison.currentProfit, moneySuffix)} $contextPhrase " +
                            "vs ${profitOrLoss(comparison.previousProfit, moneySuffix)} $comparisonContext."
                    // A change within ±1% reads as steady, so pct 0.8 gives "Steady vs …".
                    kotlin.math.abs(pct) <= 1.0 ->
                        "Steady vs $comparisonContext" +
                            if (topDriver != null) ", with $topDriver leading sales." else "."
                    // A rise credits the top driver, while a fall below blames the top leak.
                    pct > 0 ->
                        "$netLabel is up ${formatDecimal(pct, 0)}% vs $comparisonContext" +
                            if (topDriver != null) ", led by $topDriver." else "."
                    else ->
                        "$netLabel is down ${formatDecimal(kotlin.math.abs(pct), 0)}% " +
                            "vs $comparisonContext" +
                            if (topLeak != null) ", weighed down by $topLeak." else "."
                }
            else ->
                "${netLabel} is ${formatCurrency(net)} $contextPhrase" +
                    if (topDriver != null) ", led by $topDriver." else "."
        }

    // There are four cards in a fixed order: Revenue, Gross profit, Expenses and Avg order. The
    // revenue percent is hidden whenever the profit comparison is unavailable.
    val kpis =
        listOf(
            KpiUi(
                title = "Revenue",
                value = formatCurrency(metrics.totalRevenue),
                subtitle =
                    "${metrics.orderCount} ${if (metrics.orderCount == 1) "order" else "orders"}" +
                        (
                            readablePercentChange(comparison.currentRevenue, comparison.previousRevenue)
                                ?.takeIf { hasPriorPeriod && !previousLocked }
                                ?.let {
                                    " · ${if (it >= 0) "▲" else "▼"}${abs(it).roundToInt()}%"
                                }
                                ?: ""
                            )
            ),
            KpiUi(
                title = "Gross profit",
                value = formatCurrency(metrics.grossProfit),
                subtitle =
                    if (hasSales) {
                        // The value is rounded once so that the sign and the digits agree; -0.4
                        // rounds to 0 and shows as "+0 pts".
                        val roundedMarginPoints = comparison.marginDeltaPoints.roundToInt()
                        // The swing is shown only when previous revenue was positive and the
                        // period is not locked, since margin points mean nothing without a
                        // previous margin.
                        val swing =
                            if (!previousLocked && comparison.previousRevenue > 0) {
                                " · ${if (roundedMarginPoints >= 0) "+" else "−"}${abs(roundedMarginPoints)} pts"
                            } else {
                                ""
                            }
                        "${metrics.grossProfitMargin.roundToInt()}% gross margin$swing"
                    } else {
                        "No sales this period"
                    }
            ),
            // Expenses aren't split by flow, so a filtered view shows a placeholder.
            if (filtered) {
                // Both Expenses variants set opensExpenses, so the card stays tappable in filtered
                // mode.
                KpiUi(
                    "Expenses",
                    "—",
                    "Not split by flow",
                    opensExpenses = true
                )
            } else {
                // Unfiltered, the expense total is shown with a negative tone.
                KpiUi(
                    "Expenses",
                    formatCurrency(metrics.expenses),
                    "Operating costs",
                    PillTone.NEGATIVE,
                    opensExpenses = true
                )
            },
            KpiUi(
                title = "Avg order",
                value = if (metrics.orderCount > 0) formatCurrency(metrics.averageOrderValue) else "—",
                subtitle =
                    if (metrics.orderCount > 0) {
                        "Avg gross profit ${formatDecimal(metrics.averageProfit, 0)}"
                    } else {
                        "No orders yet"
                    }
            )
        )

    // The trend chart is only built for multi-day periods.
    val isMultiDay = !period.isSingleDay
    // Sorted ascending so that the bars and the start and end labels run from oldest to newest.
    val trendDatesSorted = trendSeries.entries.sortedBy { it.key }
    val trend =
        if (!isMultiDay || trendDatesSorted.isEmpty()) {
            // There is no chart for a single-day period or when the series is empty.
            null
        } else {
            // The up-day and loss-day counts use only elapsed entries; a day with zero profit
            // counts as neither.
            val elapsed = trendDatesSorted.filter { it.key <= period.dataEnd }
            TrendUi(
                bars =
                    trendDatesSorted.map { entry ->
                        val d = entry.key
                        val v = entry.value
                        // Days after dataEnd keep their slot in the chart but draw a zero bar
                        // marked future, so no values are made up for them.
                        val isFutureDay = d > period.dataEnd
                        TrendBarUi(
                            date = d,
                            net = if (isFutureDay) 0.0 else v,
                            future = isFutureDay,
                            accessibilityLabel =
                                buildString {
                                    // The spoken label is the day, followed by either "not yet" or
                                    // the lowercased net label and the amount.
                                    append(formatPeriodDay(d, period.today))
                                    append(
                                        when {
                                            isFutureDay -> ", not yet"
                                            else -> " ${netLabel.lowercase()} ${formatCurrency(v)}"
                                        }
                                    )
                                }
                        )
                    },
                startLabel = shortDate(trendDatesSorted.first().key),
                endLabel = shortDate(trendDatesSorted.last().key),
                upDays = elapsed.count { it.value > 0 },
                lossDays = elapsed.count { it.value < 0 },
                best = performanceSummary.bestPeriod?.let {
                    // Best and weakest are omitted when the summary has none; the average caption
                    // reads per month only for month granularity.
                    SummaryStatUi("Best", it.profit, it.label)
                },
                average =
                    SummaryStatUi(
                        label = "Average",
                        value = performanceSummary.averageProfit,
                        caption = if (period.granularity == PeriodGranularity.MONTH) "per month" else "per day"
                    ),
                weakest = performanceSummary.weakestPeriod?.let {
                    SummaryStatUi("Weakest", it.profit, it.label)
                }
            )
        }

    // Detail cards, newest first.
    val productByIdForDetails = products.associateBy { it.id }
    // Cards follow the breakdownProfits keys from newest to oldest; a key missing from
    // ordersByPeriod yields a card with no orders.
    val days =
        breakdownProfits.entries
            .sortedByDescending { it.key }
            .map { (d, profit) ->
                val dayOrders = ordersByPeriod[d].orEmpty()
                // Revenue and cost come from the day's orders, while profit comes from
                // breakdownProfits, and the two together imply expenses.
                val (revenue, cost) = dayOrders.sumRevenueAndCost()
                val itemsSold = dayOrders.flatMap { it.items }
                val servicesSold =
                    itemsSold.count {
                        // This uses the same productItemId/inventoryId fallback as
                        // missingCostText; all items are counted, including attached ones.
                        val key = it.productItemId.ifBlank { it.inventoryId ?: "" }
                        productByIdForDetails[key]?.isService == true
                    }
                // Inferred as what revenue less cost leaves beyond the profit.
                val impliedExpenses =
                    if (filtered) 0.0 else (revenue - cost - profit).coerceAtLeast(0.0)
                // Implied expenses example: revenue 500, cost 300 and profit 150 give 50. If
                // profit exceeds revenue minus cost, the value clamps to 0, and it is always 0
                // when filtered.
                DayCardUi(
                    date = d,
                    title =
                        when (d) {
                            // Today and Yesterday are judged against period.today, not the device
                            // clock.
                            period.today -> "Today"
                            period.today.minus(1, DateTimeUnit.DAY) -> "Yesterday"
                            else -> formatPeriodDay(d, period.today)
                        },
                    net = profit,
                    meta =
                        buildString {
                            // The item count comes from itemCount over every item sold, so it can
                            // differ from the raw number of lines.
                            append(
                                "${dayOrders.size} ${if (dayOrders.size == 1) "order" else "orders"} · " +
                                    "${itemCount(itemsSold)} ${if (itemCount(itemsSold) == 1) "item" else "items"}"
                            )
                            // The services segment is added only when at least one sold item maps
                            // to a service product.
                            if (servicesSold > 0) {
                                append(
                                    " · $servicesSold ${if (servicesSold == 1) "service" else "services"}"
                                )
                            }
                        },
                    note =
                        if (revenue > 0) {
                            "${((revenue - cost) / revenue * 100).roundToInt()}% gross margin"
                        } else {
                            // With no revenue, implied expenses reduce to -(cost + profit), so
                            // cost 0 and profit -80 give 80 in expenses; otherwise the note reads
                            // "No sales". With revenue, the note is the margin, for example 500
                            // revenue and 300 cost give 40%.
                            if (impliedExpenses > 0) {
                                "${formatCurrency(impliedExpenses)} in expenses"
                            } else {
                                "No sales"
                            }
                        },
                    revenue,
                    cost,
                    impliedExpenses,
                    orders = dayOrders.size,
                    items = itemCount(itemsSold),
                    services = servicesSold
                )
            }

    // Each tab's bars are scaled against its own strongest row.
    val maxDriverProfit = profitDrivers.maxOfOrNull { it.profit }?.takeIf { it > 0 } ?: 1.0
    // Maxima fall back to 1.0 when missing or not positive, so division by zero never happens.
    // Driver fractions are clamped to 0–1 and leak fractions are not; driver profits 200 and 50
    // give 1.0 and 0.25.
    val maxLeakRevenue = profitLeaks.maxOfOrNull { it.revenue }?.takeIf { it > 0 } ?: 1.0
    // Flows scale against total revenue rather than the top row, so 300 and 700 give 0.3 and 0.7.
    val totalContributionRevenue =
        categoryContributions.sumOf { contribution -> contribution.revenue }.takeIf { it > 0 } ?: 1.0

    // For leaks the value is the margin, while the bar length follows revenue and is drawn as a
    // warning.
    val leakRows =
        profitLeaks.map { leak ->
            InsightRowUi(
                name = leak.name,
                value = "${formatDecimal(leak.margin, 1)}% margin",
                tone = PillTone.NEGATIVE,
                barFraction = (leak.revenue / maxLeakRevenue).toFloat(),
                caption =
                    "${formatQuantity(leak.quantitySold)} sold · " +
                        "rev ${formatDecimal(leak.revenue, 0)}",
                barIsWarning = true,
                sold = leak.quantitySold,
                revenue = leak.revenue,
                profit = leak.profit,
                margin = leak.margin
            )
        }

    // The margin is a percent of revenue, or null when revenue is zero or less.
    val driverRows =
        profitDrivers.map { driver ->
            InsightRowUi(
                name = if (driver.isService) "${driver.name} · Service" else driver.name,
                value = formatDecimal(driver.profit, 0),
                tone = PillTone.POSITIVE,
                barFraction = (driver.profit / maxDriverProfit).toFloat().coerceIn(0f, 1f),
                caption =
                    "${formatQuantity(driver.quantitySold)} sold · " +
                        "rev ${formatDecimal(driver.revenue, 0)}",
                sold = driver.quantitySold,
                revenue = driver.revenue,
                profit = driver.profit,
                margin = if (driver.revenue > 0) (driver.profit / driver.revenue * 100) else null
            )
        }

    // The caption's percent comes from the supplied share, while the bar uses this method's
    // revenue total, so the two can differ.
    val flowRows =
        categoryContributions.map { contribution ->
            InsightRowUi(
                name = contribution.name,
                value = formatDecimal(contribution.revenue, 0),
                tone = PillTone.NEUTRAL,
                barFraction = (contribution.revenue / totalContributionRevenue).toFloat(),
                caption =
                    "${(contribution.share * 100).roundToInt()}% · " +
                        "profit ${formatDecimal(contribution.profit, 0)}",
                barIsTeal = true,
                revenue = contribution.revenue,
                profit = contribution.profit,
                margin = if (contribution.revenue > 0) (contribution.profit / contribution.revenue * 100) else null,
                share = contribution.share
            )
        }

    // Unlike drivers and flows, a tier with no positive revenue reports a 0.0 margin, not null;
    // its bar is the clamped share.
    val tierRows =
        tierContributions.map { contribution ->
            val margin =
                if (contribution.revenue > 0) contribution.profit / contribution.revenue * 100 else 0.0
            InsightRowUi(
                name = contribution.tier.label(),
                value = formatDecimal(contribution.revenue, 0),
                tone = PillTone.NEUTRAL,
                barFraction = contribution.share.toFloat().coerceIn(0f, 1f),
                caption =
                    "${margin.roundToInt()}% margin" +
                        if (contribution.discountGiven > 0) {
                            " · gave ${formatDecimal(contribution.discountGiven, 0)}"
                        } else {
                            ""
                        },
                revenue = contribution.revenue,
                profit = contribution.profit,
                margin = margin,
                share = contribution.share,
                discount = contribution.discountGiven
            )
        }

    // All four tabs are always present, even when their rows are empty.
    val rowsByTab =
        mapOf(
            InsightTab.LEAKS to leakRows,
            InsightTab.DRIVERS to driverRows,
            InsightTab.FLOWS to flowRows,
            InsightTab.TIERS to tierRows
        )

    // A positive total turns on tierNote; zero or less leaves it null.
    val totalDiscountGiven = tierContributions.sumOf { it.discountGiven }
    // The date label formats today relative to itself.
    val todayUi = formatPeriodDay(period.today, period.today)

    // Filtered views say "margin" because the figure is gross margin, not net.
    val marginWord = if (filtered) "margin" else "net margin"
    // The sparkline only covers days up to the end of the available data.
    val sparkline = trendDatesSorted.filter { it.key <= period.dataEnd }.map { it.value }
    // Filtered views show no cash variance, and a zero variance is not shown.
    val cashOver = overShort?.takeIf { !filtered && it != 0.0 }

    // The line is null when there is no summary or it is empty; only positive parts are joined, so
    // deposits 100 and to-bank 50 give "Deposits … · To bank …".
    val moneyMovedLine =
        moneyMoved?.takeIf { !it.isEmpty }?.let { m ->
            listOfNotNull(
                m.deposits.takeIf { it > 0.0 }?.let { "Deposits ${formatCurrency(it)}" },
                m.withdrawals.takeIf { it > 0.0 }?.let { "Withdrawals ${formatCurrency(it)}" },
                m.toBank.takeIf { it > 0.0 }?.let { "To bank ${formatCurrency(it)}" }
            ).joinToString(" · ")
        }

    // The check covers every order in ordersByPeriod, not only the days shown as cards.
    val missingCostNote = missingCostText(ordersByPeriod.values.flatten(), productByIdForDetails, contextPhrase)
    // The banner appears while the period has just started, and its text counts elapsed days.
    val periodStartedInSegment = period.isJustStarted()
    // The plural follows the count: 1 gives "1 day", and 0 gives "0 days".
    val elapsedPhrase = "${period.elapsedDays} ${if (period.elapsedDays == 1) "day" else "days"}"

    // netMargin is null without sales or positive revenue; filtered views use gross margin and
    // others use net margin.
    return AccountsDashboardUi(
        dateLabel = todayUi,
        money = money,
        headline = headline,
        filtered = filtered,
        filterName = filterName,
        netLabel = netLabel,
        net = net,
        netSubtitle =
            if (filtered) {
                "Revenue less cost of goods $contextPhrase"
            } else {
                "After cost and expenses $contextPhrase"
            },
        netMargin = if (hasSales && metrics.totalRevenue > 0) {
            (if (filtered) metrics.grossProfitMargin else metrics.netProfitMargin).roundToInt()
        } else null,
        netMarginLabel = marginWord,
        deltaPill = delta,
        spark = sparkline,
        kpis = kpis,
        overShort = cashOver,
        moneyMoved = moneyMovedLine,
        missingCostText = missingCostNote,
        showStartedBanner = periodStartedInSegment,
        startedBannerText = "Only $elapsedPhrase into $contextPhrase.",
        previousName = "last ${period.previousPeriodName()}",
        contextPhrase,
        trend = trend,
        breakdownTitle = if (isMultiDay) {
            // Multi-day periods read monthly or daily by granularity, while a single day uses the
            // period's own label.
            if (period.granularity == PeriodGranularity.MONTH) "Monthly breakdown" else "Daily breakdown"
        } else {
            "${period.label} breakdown"
        },
        dayCount = days.size,
        days = days,
        insights =
            InsightsUi(
                rows = rowsByTab,
                // Leaks open first when there are any.
                defaultTab = if (profitLeaks.isNotEmpty()) InsightTab.LEAKS else InsightTab.DRIVERS,
                subtitles =
                    mapOf(
                        InsightTab.LEAKS to "Strong sales, weak margins $contextPhrase",
                        InsightTab.DRIVERS to "Top products by profit $contextPhrase",
                        InsightTab.FLOWS to "Revenue and profit by product flow $contextPhrase",
                        InsightTab.TIERS to "Revenue and margin by price tier $contextPhrase"
                    ),
                tierNote =
                    if (totalDiscountGiven > 0) {
                        "${formatDecimal(totalDiscountGiven, 0)} given away vs retail prices $contextPhrase."
                    } else {
                        // There is no tier note when no discount was given.
                        null
                    },
                emptyText =
                    "Nothing to report $contextPhrase. Complete some orders to see drivers, " +
                        "leaks and contribution here."
            )
    )
}

/** "19 Oct" style label for the chart axis. */
private fun shortDate(date: kotlinx.datetime.LocalDate): String =
    "${date.day} ${date.month.name.lowercase().replaceFirstChar { it.uppercase() }.take(3)}"

