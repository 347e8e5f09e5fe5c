/*
 * Turns an optional history length in days into the first day it covers, as a local date or as the
 * instant that day starts; null days gives null for both.
 */
package com.garmenix.project.domain.utils

import com.garmenix.project.domain.time.OraClock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

internal object HistoryWindow {
    fun startDate(
        days: Int?,
        timeZone: TimeZone = TimeZone.currentSystemDefault(),
        now: Instant = OraClock.now(),
    ): LocalDate? = days?.let {
        // Today counts as day one, so 7 days back from the 10th starts on the 4th; zero or fewer
        // days give today.
        now.toLocalDateTime(timeZone).date.minus(DatePeriod(days = (it - 1).coerceAtLeast(0)))
    }

    fun startInstant(
        days: Int?,
        timeZone: TimeZone = TimeZone.currentSystemDefault(),
        now: Instant = OraClock.now(),
    ): Instant? = startDate(days, timeZone, now)?.atStartOfDayIn(timeZone)
}
