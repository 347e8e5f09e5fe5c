package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import kotlin.ranges.ClosedRange
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * The days an expense covers: explicit bounds when it has them, else the
 * calendar day [effectiveDate] falls on in [timeZone], else null. An end
 * before the start collapses the range to the start day.
 */
fun ExpenseDomain.coverage(timeZone: TimeZone): ClosedRange<LocalDate>? {
    // Explicit coverageStart wins over effectiveDate. Without either, the expense is uncosted.
    val start = coverageStart
        ?: effectiveDate?.toLocalDateTime(timeZone)?.date
        ?: return null

    // A missing end, or one before the start, means a single-day coverage.
    val end = coverageEnd?.takeIf { it >= start } ?: start

    return start..end
}

/**
 * Ids of the categories that do not count in profit.
 */
fun List<FacetFlowCategoryDomain>.nonProfitCategoryIds(): Set<String> = this
    .filter { !it.countsInProfit }
    .map { it.id }
    .toSet()

/**
 * Spreads each expense's [amount] evenly across its [coverage], one share per
 * covered day, clipped to [from]..[to]:
 *
 * - Only approved expenses count.
 * - Expenses in [nonProfitCategoryIds] are excluded.
 * - Expenses without a coverage are left out.
 */
fun List<ExpenseDomain>.profitCostShares(
    nonProfitCategoryIds: Set<String>,
    from: LocalDate,
    to: LocalDate,
    timeZone: TimeZone
): List<ExpenseCostShare> = this
    .filter { it.isApproved }
    .filterNot { it.categoryId?.let(nonProfitCategoryIds::contains) == true }
    .flatMap { expense ->
        val bounds = expense.coverage(timeZone) ?: return@flatMap emptyList()
        // The coverage is clipped to from..to, and an expense with no overlap contributes nothing.
        val start = maxOf(bounds.start, from)
        val end = minOf(bounds.endInclusive, to)
        if (start > end) return@flatMap emptyList()

        // The share is constant across coverage, so compute it once.
        val daily = expense.amount.toDouble() / (bounds.start.daysUntil(bounds.endInclusive) + 1)
        // The divisor counts the whole coverage, so days outside the window are dropped, not
        // redistributed. For example, 300 over Jan 1–3 queried from Jan 2 yields two shares of
        // 100, totalling 200.
        generateSequence(start) { it.plus(1, DateTimeUnit.DAY) }
            .takeWhile { it <= end }
            .map { day -> ExpenseCostShare(day, daily, expense) }
            .toList()
    }

/** Total profit-bearing cost recognized in [from]..[to]. */
fun List<ExpenseDomain>.profitCostBetween(
    nonProfitCategoryIds: Set<String>,
    from: LocalDate,
    to: LocalDate,
    timeZone: TimeZone
): Double = profitCostShares(nonProfitCategoryIds, from, to, timeZone).sumOf { it.amount }

// Argument forms of the helpers above, as the accounts screen calls them.
@JvmName("nonProfitCategoryIdsOf")
fun nonProfitCategoryIds(categories: List<FacetFlowCategoryDomain>): Set<String> = categories.nonProfitCategoryIds()

@JvmName("profitCostSharesOf")
fun profitCostShares(
    expenses: List<ExpenseDomain>,
    nonProfitCategoryIds: Set<String>,
    from: LocalDate,
    to: LocalDate,
    timeZone: TimeZone
): List<ExpenseCostShare> = expenses.profitCostShares(nonProfitCategoryIds, from, to, timeZone)
