package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.RegularOrderFrequency
import kotlin.time.Instant
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Date math for standing "ready on <day>" orders. Calendar-correct: monthly is a real month,
 * not thirty days.
 *
 * Pure kotlinx-datetime: no platform types, safe in the domain layer.
 */

fun RegularOrderFrequency.step(): DatePeriod? = when (this) {
    RegularOrderFrequency.NONE -> null
    RegularOrderFrequency.WEEKLY -> DatePeriod(days = 7)
    RegularOrderFrequency.EVERY_2_WEEKS -> DatePeriod(days = 14)
    RegularOrderFrequency.MONTHLY -> DatePeriod(months = 1)
}

/** Start of the day one cadence step after [from], interpreted in [zone]. Null for NONE. */
fun nextDueAfter(frequency: RegularOrderFrequency, from: Instant, zone: TimeZone): Instant? {
    val step = frequency.step() ?: return null
    // Working on the local date drops the time of day, so the result is midnight in zone. Monthly
    // steps are calendar months, and a day past the month's end clamps, so 31 January steps to the
    // last day of February.
    return from.toLocalDateTime(zone).date
        .plus(step)
        .atStartOfDayIn(zone)
}

/** Whether the order's due day has arrived. A missing due date is not due. */
fun RegularOrderDomain.isDue(now: Instant, zone: TimeZone): Boolean {
    val dueAt = nextDueAt ?: return false
    // This compares local dates rather than instants, so the order counts as due all through its
    // due day and every later day until rolled forward.
    return dueAt.toLocalDateTime(zone).date <= now.toLocalDateTime(zone).date
}

/** Calendar day the fulfilment lands on; null when nothing is scheduled. */
fun RegularOrderDomain.dueDate(zone: TimeZone): LocalDate? =
    nextDueAt?.let { it.toLocalDateTime(zone).date }

/** Rolls the order forward after starting it at [now]: next due date, start and update times, unpaused. */
fun RegularOrderDomain.afterStarting(now: Instant, zone: TimeZone): RegularOrderDomain =
    copy(
        nextDueAt = nextDueAfter(frequency, from = now, zone = zone),
        lastStartedAt = now,
        updatedAt = now,
        isActive = true,
    )

@JvmName("isDueOf")
fun isDue(order: RegularOrderDomain, now: Instant, zone: TimeZone): Boolean = order.isDue(now, zone)
