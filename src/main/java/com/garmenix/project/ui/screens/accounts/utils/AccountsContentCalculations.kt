package com.garmenix.project.ui.screens.accounts.utils

import com.garmenix.project.domain.models.CalendarUnit
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.ResolvedPeriod

/**
 * Example: 7 days elapsed of a 31-day month gives about 0.23, so still just started.
 */
private const val JUST_STARTED_FRACTION = 0.25

/** Total revenue + cost over a set of orders. */
internal fun List<OrderDomain>.sumRevenueAndCost(): Pair<Double, Double> {
    // An empty list, or orders without items, sums to 0.0.
    val revenue = this.sumOf { order -> order.items.sumOf { it.totalPrice } }
    val cost = this.sumOf { order -> order.items.sumOf { it.totalCost } }
    return revenue to cost
}

/**
 * `true` only for the current (offset 0), non-day calendar period that has barely started
 * (elapsed < [JUST_STARTED_FRACTION] of its span). Past periods and non-calendar selections
 * are excluded.
 */
internal fun ResolvedPeriod.isJustStarted(): Boolean {
    // Non-calendar selections return false before any division happens.
    val calendar = selection as? PeriodSelection.Calendar ?: return false
    // Double division, so a zero totalDays throws nothing; the comparison is then false.
    return calendar.offset == 0 &&
        calendar.unit != CalendarUnit.DAY &&
        elapsedDays.toDouble() / totalDays < JUST_STARTED_FRACTION
}

/** Lower-case period word ("week"/"month"/"year", otherwise "period"). */
internal fun ResolvedPeriod.previousPeriodName(): String = when ((selection as? PeriodSelection.Calendar)?.unit) {
    CalendarUnit.WEEK -> "week"
    CalendarUnit.MONTH -> "month"
    CalendarUnit.YEAR -> "year"
    else -> "period"
}
