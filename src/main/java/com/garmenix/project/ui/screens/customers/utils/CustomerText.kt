package com.garmenix.project.ui.screens.customers.utils

import com.garmenix.project.domain.models.supabase.CustomerStatus
import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime

/**
 * Presentation formatting for customer screens: relative day phrases,
 * visits/last-seen lines, pill labels and short dates.
 */

private val MONTHS = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
)

/**
 * A coarse relative day phrase: "today", "yesterday", "3 days ago",
 * "6 weeks ago", "2 months ago".
 */
fun daysAgoText(at: Instant, now: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
    // Counts calendar-date boundaries in the zone, not 24-hour spans, so 23:50 to 00:10 is one
    // day; a future instant gives a negative count and reads "today".
    val days = at.toLocalDateTime(zone).date.daysUntil(now.toLocalDateTime(zone).date)
    return when {
        days <= 0 -> "today"
        days == 1 -> "yesterday"
        days < 14 -> "$days days ago"
        // Integer division rounds down: 20 days gives "2 weeks ago", 59 gives "8 weeks ago".
        days < 60 -> "${days / 7} weeks ago"
        else -> "${days / 30} months ago"
    }
}

/** "No visits yet" / "3 visits · last 6 weeks ago". */
fun CustomerSummaryDomain.visitsLine(now: Instant): String {
    val visits = stats.visits
    val last = stats.lastVisitAt
    return when {
        visits == 0 -> "No visits yet"
        // Visits without a recorded date show only the count.
        last == null -> "$visits ${if (visits == 1) "visit" else "visits"}"
        else -> "$visits ${if (visits == 1) "visit" else "visits"} · last " +
            daysAgoText(last, now)
    }
}

/**
 * Pill label. `NONE` has no label and returns null.
 */
fun CustomerStatus.label(): String? = when (this) {
    CustomerStatus.REGULAR -> "Regular"
    CustomerStatus.NEW -> "New"
    CustomerStatus.LAPSED -> "Lapsed"
    CustomerStatus.NONE -> null
}

/** "12 Mar 2026". */
fun shortDate(at: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
    val date = at.toLocalDateTime(zone).date
    // Month ordinal is zero-based, so March (2) picks "Mar".
    return "${date.day} ${MONTHS[date.month.ordinal]} ${date.year}"
}
