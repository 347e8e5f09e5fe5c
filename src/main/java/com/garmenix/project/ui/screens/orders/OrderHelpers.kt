/*
 * Turns an order's instant into a human-readable recency label for grouping or display. It
 * compares the instant with OraClock's current time in the device's default time zone. Elapsed
 * time is checked first for very recent orders. After that, calendar comparisons pick the label:
 * yesterday, a weekday this week, last week, this month, or month and year.
 */
package com.garmenix.project.ui.screens.orders

import com.garmenix.project.domain.time.OraClock
import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

fun categorizeOrderDate(instant: Instant): String {
    val tz = TimeZone.currentSystemDefault()
    val now = OraClock.now()
    val orderDate = instant.toLocalDateTime(tz)
    val today = now.toLocalDateTime(tz)

    val orderLocalDate = orderDate.date
    val todayLocalDate = today.date

    // Define Week Boundaries (Monday is start)
    val daysFromMonday = todayLocalDate.dayOfWeek.ordinal // 0 (Mon) to 6 (Sun)
    // Subtracting the weekday ordinal gives this week's Monday, e.g. Thursday (ordinal 3) minus 3
    // days.
    val thisWeekMonday = todayLocalDate.minus(daysFromMonday, DateTimeUnit.DAY)
    val lastWeekMonday = thisWeekMonday.minus(7, DateTimeUnit.DAY)

    // Whole-unit division truncates, so 119 seconds gives 1 minute and 59 minutes gives 0 hours.
    val diffMillis = now.toEpochMilliseconds() - instant.toEpochMilliseconds()
    val diffSeconds = diffMillis / 1000
    val diffMinutes = (diffSeconds / 60).toInt()
    val diffHours = diffMinutes / 60

    return when {
        // A negative difference, from an instant later than now, also lands here.
        diffSeconds < 60 -> "Just now"

        // Pluralises after one, e.g. "1 minute ago" but "5 minutes ago".
        diffMinutes < 60 -> "$diffMinutes minute${if (diffMinutes > 1) "s" else ""} ago"

        // The date check keeps an order from late last night out of this branch even when it is
        // under 24 hours old.
        diffHours < 24 && orderLocalDate == todayLocalDate -> {
            val amPm = if (orderDate.hour < 12) "AM" else "PM"
            val hour24 = orderDate.hour
            // Maps 24-hour to 12-hour, e.g. 0 becomes 12 AM and 13 becomes 1 PM.
            val hour = if (hour24 % 12 == 0) 12 else hour24 % 12
            val minute = orderDate.minute.toString().padStart(2, '0')
            "$hour:$minute $amPm"
        }

        // Checked before the weekday branch, so Monday shows "Yesterday" when today is Tuesday.
        orderLocalDate == todayLocalDate.minus(1, DateTimeUnit.DAY) -> "Yesterday"

        // An earlier day of the current week shows its capitalised weekday name, e.g. "Monday".
        orderLocalDate >= thisWeekMonday -> {
            orderDate.dayOfWeek.name.lowercase().replaceFirstChar { it.titlecase() }
        }

        // This covers the seven days from last week's Monday up to the day before this week's
        // Monday.
        orderLocalDate >= lastWeekMonday -> "Last week"

        // This covers earlier days of the current month that fall before last week.
        orderLocalDate.year == todayLocalDate.year && orderLocalDate.month == todayLocalDate.month -> {
            "This month"
        }

        else -> {
            val monthName = orderDate.month.name.lowercase().replaceFirstChar { it.titlecase() }
            "$monthName ${orderLocalDate.year}"
        }
    }
}
