/*
 * Models a period choice as a calendar unit, a rolling span of days, or explicit start and end
 * dates.
 */
package com.garmenix.project.domain.models

import kotlinx.datetime.LocalDate

sealed interface PeriodSelection {
    data class Calendar(val unit: CalendarUnit, val offset: Int = 0) : PeriodSelection
    data class Rolling(val days: Int, val offset: Int = 0) : PeriodSelection
    data class Custom(val start: LocalDate, val end: LocalDate) : PeriodSelection
}
