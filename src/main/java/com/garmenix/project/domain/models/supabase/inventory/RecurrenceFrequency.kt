/*
 * Lists the repeat frequencies for recurring expenses, each with a display label, and adds a date
 * extension that steps forward by one period of the given frequency.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

/** How often a recurring expense repeats; stored by constant name. */
enum class RecurrenceFrequency(val label: String) {
    DAILY("Daily"),
    WEEKLY("Weekly"),
    MONTHLY("Monthly")
}

/**
 * Monthly adds one calendar month rather than a fixed day count. A day past the next month's end
 * is clamped to that month's last day, so the 31st may land on the 28th.
 */
fun LocalDate.plusRecurrencePeriod(frequency: RecurrenceFrequency): LocalDate =
    when (frequency) {
            RecurrenceFrequency.DAILY -> plus(DatePeriod(days = 1))

            RecurrenceFrequency.WEEKLY -> plus(DatePeriod(days = 7))

            RecurrenceFrequency.MONTHLY -> plus(DatePeriod(months = 1))
        }
