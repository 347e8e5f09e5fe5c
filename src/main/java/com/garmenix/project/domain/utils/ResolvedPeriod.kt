package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil

data class ResolvedPeriod(
    val selection: PeriodSelection,
    val start: LocalDate,
    val end: LocalDate,
    val dataEnd: LocalDate,
    val previousStart: LocalDate,
    val previousEnd: LocalDate,
    val today: LocalDate,
) {
    val preset: PeriodPreset? get() = PeriodResolver.presetOf(selection)

    /** True when the range ends after today. */
    val isInProgress: Boolean get() = end > today

    /** Days from start through the last day we have data for. */
    val elapsedDays: Int get() = start.daysUntil(dataEnd) + 1

    /** Days from start through the nominal end. */
    val totalDays: Int get() = start.daysUntil(end) + 1

    val isSingleDay: Boolean get() = start == end

    /**
     * A 62-day range stays daily; 63 days or more switches to monthly buckets.
     */
    val granularity: PeriodGranularity
        get() = if (totalDays > 62) PeriodGranularity.MONTH else PeriodGranularity.DAY

    /**
     * Membership runs to dataEnd, not end, so the unreported days left in an in-progress range
     * fall outside it.
     */
    operator fun contains(date: LocalDate): Boolean = date in start..dataEnd
    fun containsPrevious(date: LocalDate): Boolean = date in previousStart..previousEnd
}
