/*
 * Formats a kotlinx LocalDate as short English "Mon D, YYYY" text, prefixing "Today, " only when
 * it equals the supplied today value.
 */
package com.garmenix.project.ui.screens.composables.expense.utils

import kotlinx.datetime.LocalDate

fun formatCompactExpenseDate(date: LocalDate, today: LocalDate): String =
    if (date == today) {
        "Today, ${formatCompactMonthDay(date)}"
    } else {
        formatCompactMonthDay(date)
    }

fun formatCompactMonthDay(date: LocalDate): String {
    // The month ordinal is zero-based, so January selects index 0, "Jan".
    val monthName = listOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
    )[date.month.ordinal]
    // The day is not zero-padded.
    return "$monthName ${date.day}, ${date.year}"
}
