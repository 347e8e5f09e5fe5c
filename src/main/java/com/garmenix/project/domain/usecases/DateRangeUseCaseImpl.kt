package com.garmenix.project.domain.usecases

import kotlin.time.Instant
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.Month
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Date range and week calculation use case.
 */
class DateRangeUseCaseImpl : DateRangeUseCase {
    /**
     * Calculate the start of the week (Sunday) for a given date.
     * Sunday is day 0, so the start of a week for any date in that week.
     */
    override fun startOfWeekSunday(date: LocalDate): LocalDate {
        // LocalDate.dayOfWeek uses ISO standard: MONDAY = 1, ..., SUNDAY = 7
        // We want Sunday to be day 0, so we'll adjust
        // Use ordinal to get 0-based index: MONDAY = 0, TUESDAY = 1, ..., SUNDAY = 6
        val daysFromSunday = (date.dayOfWeek.ordinal + 1) % 7
        // Wednesday has ordinal 2, so (2 + 1) % 7 = 3 and three days back is Sunday. Sunday has
        // ordinal 6, so (6 + 1) % 7 = 0 and the date is returned unchanged.
        return date.minus(DatePeriod(days = daysFromSunday))
    }

    /**
     * Calculate the start of the month for a given date.
     */
    override fun startOfMonth(date: LocalDate): LocalDate {
        return LocalDate(date.year, date.month, 1)
    }

    /**
     * Get the number of days in a month for a given year and month.
     */
    override fun daysInMonth(year: Int, month: Month): Int {
        return when (month) {
            Month.JANUARY, Month.MARCH, Month.MAY, Month.JULY,
            Month.AUGUST, Month.OCTOBER, Month.DECEMBER -> 31
            Month.APRIL, Month.JUNE, Month.SEPTEMBER, Month.NOVEMBER -> 30
            Month.FEBRUARY -> if (isLeapYear(year)) 29 else 28
        }
    }

    /**
     * Check if a year is a leap year.
     */
    override fun isLeapYear(year: Int): Boolean {
        // Gregorian rule: 2024 and 2000 are leap years, but 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)
    }

    /**
     * Filter a list of items by date range. Items without a date are excluded.
     */
    override fun <T> filterByDateRange(
        items: List<T>,
        dateSelector: (T) -> Instant?,
        startDate: LocalDate,
        endDate: LocalDate,
        timezone: TimeZone
    ): List<T> {
        // The range is inclusive at both ends. Each instant is compared by its calendar date in
        // the given timezone, so the zone can move an item in or out. A null date is excluded.
        return items.filter { item ->
            dateSelector(item)?.toLocalDateTime(timezone)?.date?.let { itemDate ->
                itemDate in startDate..endDate
            } ?: false
        }
    }
}
