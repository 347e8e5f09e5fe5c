/*
 * Turns expense records into view models for the expense list and the expenses dashboard.
 * buildAllExpensesUi filters by the query's date range, category scope, paid-from source and
 * search text, then sorts, pages and groups the rows by day. buildExpensesDashboardUi keeps
 * approved expenses and uses filterExpenses to cut the current and previous periods. From those it
 * derives totals, a change pill, attention items and category shares. Pending and recurring
 * attention items come from the unfiltered list, so approval, category and paid-from filters do
 * not hide them.
 */
package com.garmenix.project.ui.screens.expense.utils

import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.domain.models.supabase.inventory.ExpenseApprovalStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.ui.screens.accounts.DeltaPill
import com.garmenix.project.ui.screens.accounts.PillTone
import com.garmenix.project.ui.screens.expense.models.AllExpensesQuery
import com.garmenix.project.ui.screens.expense.models.AllExpensesRange
import com.garmenix.project.ui.screens.expense.models.AllExpensesUi
import com.garmenix.project.ui.screens.expense.models.AttentionKind
import com.garmenix.project.ui.screens.expense.models.AttentionUi
import com.garmenix.project.ui.screens.expense.models.CategoryShareUi
import com.garmenix.project.ui.screens.expense.models.ExpenseMoneyFooterUi
import com.garmenix.project.ui.screens.expense.models.ExpensesDashboardUi
import com.garmenix.project.ui.utils.formatPeriodDay
import com.garmenix.project.ui.utils.label
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.minus
import kotlin.math.abs
import kotlin.math.roundToInt

internal fun buildAllExpensesUi(
    expenses: List<ExpenseDomain>,
    query: AllExpensesQuery,
    index: ExpenseCategoryIndex,
    today: LocalDate,
    timeZone: TimeZone,
): AllExpensesUi {
    // The search text is trimmed and lowercased once and compared against lowercased name and
    // supplier. A blank search matches every expense.
    val needle = query.search.trim().lowercase()
    // A null scope means no category restriction. A non-null scope drops expenses whose categoryId
    // is null.
    val scope = query.filter.categoryIds(index)
    val matches = expenses.filter { expense ->
        val date = expense.localDate(timeZone) ?: today
        val inRange = when (query.range) {
            AllExpensesRange.ALL -> true
            AllExpensesRange.TODAY -> date == today
            // The range is seven days inclusive: with today on the 10th, it covers the 4th through
            // the 10th.
            AllExpensesRange.WEEK -> (today.minus(DatePeriod(days = 6))..today).contains(date)
            // This matches the whole calendar month, including dates later than today.
            AllExpensesRange.MONTH -> date.year == today.year && date.month == today.month
            AllExpensesRange.YEAR -> date.year == today.year
        }
        inRange &&
            (scope == null || expense.categoryId?.let { it in scope } == true) &&
            (query.filter.paidFrom == null || expense.effectivePaidFrom == query.filter.paidFrom) &&
            (needle.isEmpty() ||
                expense.name.lowercase().contains(needle) ||
                expense.supplierName.orEmpty().lowercase().contains(needle))
    }.let { filtered ->
        if (query.highestFirst) filtered.sortedByDescending { it.amount }
        else filtered.sortedWith(compareByDescending<ExpenseDomain> { it.effectiveDate }.thenByDescending { it.createdAt })
    }

    // Only the first query.visible matches become rows. matching and total still cover every
    // match, so shown can be smaller than matching.size.
    val page = matches.take(query.visible).map { it.toRowUi(index, today, timeZone) }
    // Amount order would scatter days, so highest-first uses one group. Otherwise groupBy keeps
    // first-seen order, so the newest day comes first. Empty groups are removed, for example the
    // single group when visible is 0.
    val groups = if (query.highestFirst) {
        listOf("Highest first" to page)
    } else {
        page.groupBy { it.date }.map { (date, rows) ->
            (if (date == today) "Today" else formatPeriodDay(date, today)) to rows
        }
    }.filter { it.second.isNotEmpty() }

    return AllExpensesUi(
        matching = matches,
        groups = groups,
        total = matches.sumOf { it.amount.toDouble() },
        shown = page.size,
    )
}

/**
 * Both date bounds are inclusive. An expense without a local date is excluded. A null categoryIds
 * or paidFrom applies no filter.
 */
internal fun filterExpenses(
    expenses: List<ExpenseDomain>,
    start: LocalDate,
    end: LocalDate,
    categoryIds: Set<String>?,
    paidFrom: ExpensePaidFrom?,
    timeZone: TimeZone,
): List<ExpenseDomain> = expenses.filter { expense ->
    val date = expense.localDate(timeZone) ?: return@filter false
    date in start..end &&
        (categoryIds == null || expense.categoryId?.let { it in categoryIds } == true) &&
        (paidFrom == null || expense.effectivePaidFrom == paidFrom)
}

internal fun buildExpensesDashboardUi(
    expenses: List<ExpenseDomain>,
    period: ResolvedPeriod,
    previousName: String,
    categories: ExpenseCategoryIndex,
    categoryFilter: Set<String>?,
    paidFromFilter: ExpensePaidFrom?,
    money: MoneyInHandSnapshot,
    timeZone: TimeZone,
): ExpensesDashboardUi {
    val today = period.today
    // Only approved expenses feed the totals, the trend and the category shares. Pending ones
    // surface only as attention items.
    val approved = expenses.filter { it.isApproved }

    fun scoped(start: LocalDate, end: LocalDate) =
        filterExpenses(approved, start, end, categoryFilter, paidFromFilter, timeZone)

    // The current period ends at period.dataEnd, and the previous one runs from previousStart to
    // previousEnd.
    val current = scoped(period.start, period.dataEnd)
    val previous = scoped(period.previousStart, period.previousEnd)

    val total = current.sumOf { it.amount.toDouble() }
    val prevTotal = previous.sumOf { it.amount.toDouble() }
    // The pill appears only when the previous total is positive, which avoids dividing by zero.
    // Example: 1,150 against 1,000 gives 15, shown as "▲ 15%" in WARNING tone. A result of 0 shows
    // "▲ 0%" in POSITIVE tone.
    val pill: DeltaPill? = if (prevTotal > 0.0) {
        val pct = ((total - prevTotal) / prevTotal * 100).roundToInt()
        DeltaPill(
            text = "${if (pct >= 0) "▲" else "▼"} ${abs(pct)}% vs $previousName",
            tone = if (pct > 0) PillTone.WARNING else PillTone.POSITIVE,
        )
    } else {
        null
    }

    // These two figures come from the approved list with no category or paid-from filter. They
    // ignore the selected period and always mean today and the current month to date.
    val monthStart = LocalDate(today.year, today.month, 1)
    val todayTotal = approved.filter { it.localDate(timeZone) == today }.sumOf { it.amount.toDouble() }
    val monthTotal = approved
        .filter { it.localDate(timeZone)?.let { date -> date in monthStart..today } == true }
        .sumOf { it.amount.toDouble() }

    val attention = mutableListOf<AttentionUi>()
    // Pending expenses are listed newest first, falling back to effectiveDate when createdAt is
    // null.
    expenses
        .filter { it.approvalStatus == ExpenseApprovalStatus.PENDING }
        .sortedByDescending { it.createdAt ?: it.effectiveDate }
        .forEach { expense ->
            attention += AttentionUi(
                kind = AttentionKind.APPROVAL,
                title = "${expense.name} · waiting for approval",
                subtitle = "KSh ${formatDecimal(expense.amount.toDouble(), 0)} · not counted until the owner approves it",
                expenseId = expense.id,
            )
        }
    // Every recurring expense due within seven days is included, as is any past-due one, however
    // late. Sorting by days puts the most overdue first.
    expenses
        .filter { it.recurrenceFrequency != null && it.nextOccurrenceDate != null }
        .map { it to today.daysUntil(it.nextOccurrenceDate!!) }
        .filter { (_, days) -> days <= 7 }
        .sortedBy { (_, days) -> days }
        .forEach { (expense, days) ->
            attention += AttentionUi(
                kind = if (days < 0) AttentionKind.OVERDUE else AttentionKind.DUE,
                title = "${expense.name} · recurring",
                subtitle = buildString {
                    append(
                        when {
                            // Example: days of -3 reads "Overdue by 3 days", and -1 reads "Overdue
                            // by 1 day".
                            days < 0 -> "Overdue by ${-days} ${if (days == -1) "day" else "days"}"
                            days == 0 -> "Due today"
                            else -> "Due in $days ${if (days == 1) "day" else "days"}"
                        }
                    )
                    append(" · KSh ${formatDecimal(expense.amount.toDouble(), 0)}")
                },
                expenseId = expense.id,
            )
        }
    // Groups are keyed by the category path string. The trend title later keeps only the text
    // after the last " › ".
    val currentByCat = current.groupBy { categories.path(it.categoryId) }
        .mapValues { (_, rows) -> rows.sumOf { it.amount.toDouble() } }
    val prevByCat = previous.groupBy { categories.path(it.categoryId) }
        .mapValues { (_, rows) -> rows.sumOf { it.amount.toDouble() } }
    // Flag the category with the largest swing of at least 15% against the previous period.
    currentByCat.entries.mapNotNull { (label, amount) ->
        val prior = prevByCat[label] ?: return@mapNotNull null
        if (prior <= 0.0) return@mapNotNull null
        val pct = ((amount - prior) / prior * 100).roundToInt()
        if (abs(pct) >= 15) label to pct else null
    }.maxByOrNull { (_, pct) -> abs(pct) }?.let { (label, pct) ->
        attention += AttentionUi(
            kind = if (pct > 0) AttentionKind.TREND_UP else AttentionKind.TREND_DOWN,
            title = "${label.substringAfterLast(" › ")} spend ${if (pct > 0) "up" else "down"} ${abs(pct)}%",
            subtitle = "Compared with $previousName",
            expenseId = null,
        )
    }

    // The five largest categories take color indexes 0 to 4. The rest fold into one "Other" bucket
    // with colorIndex 5. Each percent is rounded separately, so the percents may not add up to
    // 100.
    val buckets = currentByCat.entries.sortedByDescending { it.value }.mapIndexed { index, (label, amount) ->
        CategoryShareUi(label, amount, if (total > 0) (amount / total * 100).roundToInt() else 0, index)
    }.let { all ->
        val top = all.take(5)
        val rest = all.drop(5)
        if (rest.isEmpty()) top
        else top + CategoryShareUi(
            label = "Other",
            amount = rest.sumOf { it.amount },
            percent = if (total > 0) (rest.sumOf { it.amount } / total * 100).roundToInt() else 0,
            colorIndex = 5,
        )
    }

    // The average per day divides by elapsed days, clamped to at least 1, so a period just
    // starting does not divide by zero.
    return ExpensesDashboardUi(
        periodLabel = period.label,
        total = total,
        deltaPill = pill,
        today = todayTotal,
        thisMonth = monthTotal,
        averagePerDay = total / period.elapsedDays.coerceAtLeast(1),
        transactions = current.size,
        money = if (money.hasBaseline) {
            // The money footer appears only when the snapshot has a baseline. Otherwise it is null
            // and nothing is shown.
            ExpenseMoneyFooterUi(money.total, money.cash, money.mpesaNet)
        } else {
            null
        },
        attention = attention,
        byCategory = buckets,
        rows = current
            .sortedWith(compareByDescending<ExpenseDomain> { it.effectiveDate }.thenByDescending { it.createdAt })
            .map { it.toRowUi(categories, today, timeZone) },
        previousName = previousName,
    )
}
