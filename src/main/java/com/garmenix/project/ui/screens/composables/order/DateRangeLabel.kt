/*
 * Formats the Sunday-to-Saturday week that contains a date as a short label, such as "Mar 2–8", or
 * "Mar 30 – Apr 5" when the week crosses a month.
 */
package com.garmenix.project.ui.screens.composables.order

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

/**
 * Turns the month's enum name, such as MARCH, into "Mar" by keeping three letters and capitalizing
 * only the first.
 */
private fun monthAbbreviation(date: LocalDate): String {
    return date.month
        .name
        .take(3)
        .lowercase()
        .replaceFirstChar { it.uppercase() }
}

fun weekRangeLabel(date: LocalDate): String {
    // DayOfWeek ordinals run from Monday=0 to Sunday=6, so adding one modulo seven puts Sunday
    // first; a Wednesday, ordinal 2, steps back 3 days.
    val daysSinceSunday = (date.dayOfWeek.ordinal + 1) % 7 // Sun=0, Mon=1, ..., Sat=6
    val weekStart = date.minus(daysSinceSunday, DateTimeUnit.DAY)
    val weekEnd = weekStart.plus(6, DateTimeUnit.DAY)

    // Only months are compared, so a December–January week takes the longer form.
    return if (weekStart.month == weekEnd.month) {
        "${monthAbbreviation(weekStart)} ${weekStart.day}–${weekEnd.day}"
    } else {
        "${monthAbbreviation(weekStart)} ${weekStart.day} – ${monthAbbreviation(weekEnd)} ${weekEnd.day}"
    }
}
