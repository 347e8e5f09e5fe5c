package com.garmenix.project.domain.usecases

import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.Month
import kotlinx.datetime.TimeZone

/**
 * Date range and week calculation use case.
 */
interface DateRangeUseCase {
    /**
     * Calculate the start of the week (Sunday) for a given date.
     * Sunday is day 0, so the start of a week for any date in that week.
     */
    fun startOfWeekSunday(date: LocalDate): LocalDate

    /**
     * Calculate the start of the month for a given date.
     */
    fun startOfMonth(date: LocalDate): LocalDate

    /**
     * Get the number of days in a month for a given year and month.
     */
    fun daysInMonth(year: Int, month: Month): Int

    /**
     * Check if a year is a leap year.
     */
    fun isLeapYear(year: Int): Boolean

    /**
     * Filter a list of items by date range.
     */
    fun <T> filterByDateRange(
        items: List<T>,
        dateSelector: (T) -> Instant?,
        startDate: LocalDate,
        endDate: LocalDate,
        timezone: TimeZone = TimeZone.currentSystemDefault(),
    ): List<T>
}
