package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CalendarUnit
import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.time.OraClock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Resolves a user-facing [PeriodSelection] into concrete calendar dates.
 */
object PeriodResolver {

    /** Maximum number of per-day buckets. */
    const val MAX_DAILY_BUCKETS = 62

    /**
     * Calendar date of the current instant in [timeZone], so near midnight the result can differ
     * between zones.
     */
    fun today(timeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDate =
        OraClock.now().toLocalDateTime(timeZone).date

    fun resolve(selection: PeriodSelection, today: LocalDate = today()): ResolvedPeriod {
        val (start, end) = range(selection, today)
        // Never collect data past today.
        val dataEnd = if (end > today) today else end
        // When the current period is still running, clip the previous period to the same point in time.
        val (prevStart, prevFullEnd) = range(shift(selection, -1), today)
        // Example: MONTH offset 0 with today Mar 15 gives Mar 1–31, dataEnd Mar 15, and a previous
        // period of Feb 1–15 rather than all of February. minOf keeps the clipped end inside the
        // previous range.
        val prevEnd = if (end > today) {
            minOf(prevFullEnd, samePointInPreviousPeriod(selection, dataEnd))
        } else {
            prevFullEnd
        }
        return ResolvedPeriod(
            selection = selection,
            start = start,
            end = end,
            dataEnd = dataEnd,
            previousStart = prevStart,
            previousEnd = prevEnd,
            today = today,
        )
    }

    /** The full (untrimmed) inclusive range a selection covers at [today]. */
    fun range(selection: PeriodSelection, today: LocalDate): Pair<LocalDate, LocalDate> =
        when (selection) {
            is PeriodSelection.Calendar -> when (selection.unit) {
                // Offsets count periods into the past: offset 0 is the period holding [today],
                // offset 1 the one before it.
                CalendarUnit.DAY -> {
                    val day = today.minus(selection.offset, DateTimeUnit.DAY)
                    day to day
                }
                // Weeks run Sunday to Saturday, matching startOfWeek.
                CalendarUnit.WEEK -> {
                    val start = startOfWeek(today)
                        .minus(selection.offset * 7, DateTimeUnit.DAY)
                    start to start.plus(6, DateTimeUnit.DAY)
                }
                CalendarUnit.MONTH -> {
                    // The calculation starts from day 1, so no month-end clamping occurs. The end
                    // is the day before the next month's first, e.g. Feb 29 in a leap year.
                    val first = LocalDate(today.year, today.month, 1)
                        .minus(selection.offset, DateTimeUnit.MONTH)
                    first to first.plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY)
                }
                CalendarUnit.YEAR -> {
                    val year = today.year - selection.offset
                    LocalDate(year, 1, 1) to LocalDate(year, 12, 31)
                }
            }
            is PeriodSelection.Rolling -> {
                // Offset steps back whole windows. Example: days 7, offset 1, today Jun 10 gives
                // May 28–Jun 3, while offset 0 ends on today.
                val end = today.minus(selection.days * selection.offset, DateTimeUnit.DAY)
                end.minus(selection.days - 1, DateTimeUnit.DAY) to end
            }
            is PeriodSelection.Custom -> selection.start to selection.end
        }

    /**
     * Shift a selection by [steps] whole periods (negative = into the past). Custom ranges move by
     * their own length, so the "previous period" of a custom span needs no special casing.
     */
    fun shift(selection: PeriodSelection, steps: Int): PeriodSelection = when (selection) {
        is PeriodSelection.Calendar -> selection.copy(offset = selection.offset - steps)
        is PeriodSelection.Rolling -> selection.copy(offset = selection.offset - steps)
        is PeriodSelection.Custom -> {
            // The length is inclusive, so a single-day range has length 1. Shifting by -1 then
            // lands on the days just before start.
            val length = selection.start.daysUntil(selection.end) + 1
            PeriodSelection.Custom(
                start = selection.start.plus(length * steps, DateTimeUnit.DAY),
                end = selection.end.plus(length * steps, DateTimeUnit.DAY),
            )
        }
    }

    /** True when shifting forward still lands on a period that has already started. */
    fun canShiftForward(selection: PeriodSelection, today: LocalDate): Boolean =
        range(shift(selection, 1), today).first <= today

    /** The preset whose selection equals [selection], or null when none matches. */
    fun presetOf(selection: PeriodSelection): PeriodPreset? =
        PeriodPreset.entries.firstOrNull { it.selection == selection }

    /**
     * Sunday is the week start because isoDayNumber % 7 counts days since Sunday. Wednesday (3)
     * steps back 3 days, and Sunday (0) stays put.
     */
    fun startOfWeek(date: LocalDate): LocalDate {
        val offset = date.dayOfWeek.isoDayNumber % 7 // Monday=1 .. Sunday=7 -> Monday=1 .. Sunday=0
        return date.minus(offset, DateTimeUnit.DAY)
    }

    /**
     * The day in the previous period that corresponds to [dataEnd] when the current period is still
     * running, so the two periods are compared over the same stretch of time.
     */
    private fun samePointInPreviousPeriod(selection: PeriodSelection, dataEnd: LocalDate): LocalDate =
        when (selection) {
            // Same point one day/week/month/year back.
            is PeriodSelection.Calendar -> when (selection.unit) {
                CalendarUnit.DAY -> dataEnd.minus(1, DateTimeUnit.DAY)
                CalendarUnit.WEEK -> dataEnd.minus(7, DateTimeUnit.DAY)
                CalendarUnit.MONTH -> dataEnd.minus(1, DateTimeUnit.MONTH)
                CalendarUnit.YEAR -> dataEnd.minus(1, DateTimeUnit.YEAR)
            }
            // Rolling windows step back by their own length in days.
            is PeriodSelection.Rolling -> dataEnd.minus(selection.days, DateTimeUnit.DAY)
            // Offset a custom range by one of its own lengths.
            is PeriodSelection.Custom -> dataEnd.minus(
                selection.start.daysUntil(selection.end) + 1,
                DateTimeUnit.DAY,
            )
        }
}
