@file:JvmName("FormatUtilsKt")

package com.garmenix.project.common.utils

import com.garmenix.project.domain.models.ProfitMetrics
import com.garmenix.project.domain.time.OraClock
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.round
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun daysUntilEpochMillis(epochMillis: Long): Int {
    val tz = TimeZone.currentSystemDefault()
    val today = OraClock.now().toLocalDateTime(tz).date
    val expiry = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(tz).date
    // Counts calendar dates in the system zone, not elapsed 24-hour spans, so 23:00 today to 01:00
    // tomorrow gives 1. A past expiry gives 0.
    return (expiry.toEpochDays() - today.toEpochDays()).toInt().coerceAtLeast(0)
}

fun formatRemainingTimeUntilEpochMillis(epochMillis: Long): String {
    // Past timestamps clamp to zero. Whole minutes are floored, so 59 seconds left shows "0m".
    val remainingMillis = (epochMillis - OraClock.now().toEpochMilliseconds()).coerceAtLeast(0L)
    val totalMinutes = remainingMillis / 60_000L

    return when {
        // 1,440 minutes is one day. Leftover hours are dropped, so 2 days 5 hours shows "2 days".
        totalMinutes >= 1_440L -> {
            val days = totalMinutes / 1_440L
            if (days == 1L) "1 day" else "$days days"
        }

        totalMinutes >= 60L -> {
            val hours = totalMinutes / 60L
            // 125 minutes gives "2h 5m", while 120 gives "2 hours".
            val minutes = totalMinutes % 60L
            when {
                minutes == 0L -> if (hours == 1L) "1 hour" else "$hours hours"
                hours == 0L -> if (minutes == 1L) "1 minute" else "$minutes minutes"
                else -> "${hours}h ${minutes}m"
            }
        }

        totalMinutes > 0L -> {
            if (totalMinutes == 1L) "1 minute" else "$totalMinutes minutes"
        }

        else -> "0m"
    }
}

private fun addThousandsSeparators(intStr: String): String {
    val isNegative = intStr.startsWith("-")
    val absoluteStr = if (isNegative) intStr.drop(1) else intStr
    // The sign is not counted, so "-123" is returned unchanged.
    if (absoluteStr.length <= 3) return intStr

    // Chunks are cut from the right, so only the leading chunk can be short: "1234567" splits into
    // "567", "234", "1" and joins as "1,234,567".
    val chunks = buildList {
        var cursor = absoluteStr.length
        while (cursor > 0) {
            val start = (cursor - 3).coerceAtLeast(0)
            add(absoluteStr.substring(start, cursor))
            cursor -= 3
        }
    }.asReversed()

    val sep = ","
    return (if (isNegative) "-" else "") + chunks.joinToString(separator = sep)
}

fun formatDecimal(value: Double, decimalPlaces: Int): String {
    val multiplier = 10.0.pow(decimalPlaces.toDouble())
    // kotlin.math.round sends ties to the even neighbour, so 0.125 with 2 places becomes 12.5,
    // then 12, giving "0.12".
    val roundedVal = round(value * multiplier) / multiplier
    return when(decimalPlaces) {
        0 -> {
            val intPart = roundedVal.toInt()
            addThousandsSeparators(intPart.toString())
        }
        1 -> {
            // Ensures 1 decimal place (e.g. 12.1)
            val str = roundedVal.toString()
            if (str.contains(".")) {
                val parts = str.split(".")
                val decimal = if (parts[1].length < 1) "0" else parts[1]
                "${addThousandsSeparators(parts[0])}.$decimal"
            } else {
                "${addThousandsSeparators(str)}.0"
            }
        }
        2 -> {
            // Ensures 2 decimal places (e.g. 123.00)
            val cents = round(value * multiplier).toLong()
            val str = (if (cents < 0) "-" else "") + (abs(cents) / 100) + "." + (abs(cents) % 100).toString().padStart(2, '0')
            if (str.contains(".")) {
                val parts = str.split(".")
                // Pads "12.5" to "12.50". take(2) keeps at most two digits after the point.
                val decimal = parts[1].padEnd(2, '0').take(2)
                "${addThousandsSeparators(parts[0])}.$decimal"
            } else {
                "${addThousandsSeparators(str)}.00"
            }
        }
        else -> {
            // Other place counts get no padding and no separators.
            roundedVal.toString()
        }
    }
}

fun formatCurrency(value: Double): String = formatDecimal(value, 2)

fun formatPercentage(value: Double, decimalPlaces: Int = 1): String =
    "${formatDecimal(value, decimalPlaces)}%"

fun formatTime(hour: Int, minute: Int): String {
    // Hours 0 and 12 both show as 12, so 0 gives "12:00 AM" and 13 gives "1:00 PM". Minutes are
    // zero-padded, so 5 gives "05".
    val hour12 = if (hour % 12 == 0) 12 else hour % 12
    val amPm = if (hour >= 12) "PM" else "AM"
    return "$hour12:${minute.toString().padStart(2, '0')} $amPm"
}

// ─── Double extensions ────────────────────────────────────────────────────────

/** Currency with thousands separators and 2 decimal places — e.g. 1234.5 → "1,234.50" */
fun Double.toCurrencyString(): String = formatCurrency(this)

/** Currency with "Ksh" prefix and thousands separators — e.g. 1234.5 → "Ksh 1,234.50" */
fun Double.toKsh(): String = "Ksh ${formatCurrency(this)}"

/** Plain value, no separators, up to 2 decimal places — e.g. 1234.5 → "1234.5" */
fun Double.toPlainAmount(): String {
    if (this % 1.0 == 0.0) return this.toLong().toString()
    // Truncates rather than rounds: 1.239 gives "1.23". Whole values print without ".0", so 1234.0
    // gives "1234".
    return ((this * 100).toLong() / 100.0).toString()
}

/** Percentage with 1 decimal place — e.g. 12.345 → "12.3%" */
fun Double.toPercentageString(): String = formatPercentage(this)

// ─── String extensions ────────────────────────────────────────────────────────

/** Capitalizes the first letter of every word — e.g. "mens sneakers" → "Mens Sneakers" */
fun String.toTitleCase(): String {
    // A trailing space is kept so typing can continue into the next word. Leading whitespace is
    // dropped and inner runs collapse to one space. The rest of each word is lowercased, so
    // "iPhone" becomes "Iphone".
    val preserveTrailingSpace = isNotEmpty() && last().isWhitespace()
    val normalized = trimStart()
        .split(Regex("\\s+"))
        .filter { it.isNotEmpty() }
        .joinToString(" ") { word ->
            word[0].uppercaseChar() + word.drop(1).lowercase()
        }

    // Blank input returns "", never a lone space.
    return if (preserveTrailingSpace && normalized.isNotEmpty()) "$normalized " else normalized
}

/** Normalizes comma-separated variant input while allowing a trailing space during typing. */
fun String.toVariantValuesInput(): String {
    // Every segment but the last is trimmed at the end, so "red , blue " becomes "Red,Blue ".
    // Empty segments stay, so "a,,b" becomes "A,,B".
    val parts = split(",")
    return parts.mapIndexed { index, value ->
        val formatted = value.toTitleCase()
        if (index < parts.lastIndex) formatted.trimEnd() else formatted
    }.joinToString(",")
}

/** Removes all whitespace — e.g. "ab c d" → "abcd" */
fun String.withoutSpaces(): String = this.filterNot { it.isWhitespace() }

// ─── ProfitMetrics extensions ─────────────────────────────────────────────────

/** True when gross profit is positive */
fun ProfitMetrics.isProfitable(): Boolean = grossProfit > 0

/** True when the business is incurring a loss */
fun ProfitMetrics.isLoss(): Boolean = grossProfit < 0

/** Human-readable profit status: "Profitable", "Loss", or "Break Even" */
fun ProfitMetrics.getProfitStatus(): String = when {
    isProfitable() -> "Profitable"
    isLoss() -> "Loss"
    else -> "Break Even"
}

/** Formats large monetary amounts to a readable compact string — e.g. 1_500_000 → "1.5M" */
fun formatCompactNumber(amount: Double): String {
    return when {
        // Negative amounts fall through to the plain branch with no suffix. For example, 1,234
        // gives "1.2K".
        amount >= 1_000_000 -> "${formatDecimal(amount / 1_000_000, 1)}M"
        amount >= 1_000 -> "${formatDecimal(amount / 1_000, 1)}K"
        else -> formatDecimal(amount, 0)
    }
}

// ─── Date / Time formatting ──────────────────────────────────────────────────

private fun Long.toLocalDateTime(): LocalDateTime =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.currentSystemDefault())

private val SHORT_MONTHS = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
)

/**
 * Formats an epoch millisecond timestamp to a readable local date.
 * Example: "Jan 2, 2025"
 */
fun formatDate(epochMillis: Long): String {
    // Zero means unset and shows "—" instead of a 1970 date.
    if (epochMillis == 0L) return "—"
    val ldt = epochMillis.toLocalDateTime()
    // The month ordinal is 0-based from January, matching SHORT_MONTHS.
    val month = SHORT_MONTHS[ldt.month.ordinal]
    return "$month ${ldt.day}, ${ldt.year}"
}

/**
 * Formats an epoch millisecond timestamp to a readable local time.
 * Example: "2:35 PM"
 */
fun formatClockTime(epochMillis: Long): String {
    if (epochMillis == 0L) return "—"
    val ldt = epochMillis.toLocalDateTime()
    return formatTime(ldt.hour, ldt.minute)
}

/**
 * Formats an epoch millisecond timestamp to a full date + time string.
 * Example: "Jan 2, 2:35 PM"
 */
fun formatDateAndTime(epochMillis: Long): String {
    if (epochMillis == 0L) return "—"
    val ldt = epochMillis.toLocalDateTime()
    val month = SHORT_MONTHS[ldt.month.ordinal]
    return "$month ${ldt.day}, ${formatTime(ldt.hour, ldt.minute)}"
}

/**
 * Formats a [LocalDate] to a readable string.
 * Example: "Monday, Jan 2, 2025"
 */
fun formatDate(date: LocalDate): String {
    val dayNames = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
    // DayOfWeek ordinals start at Monday, matching dayNames.
    val dayName = dayNames[date.dayOfWeek.ordinal]
    val month = SHORT_MONTHS[date.month.ordinal]
    return "$dayName, $month ${date.day}, ${date.year}"
}

// Argument forms of the receiver helpers above, as many callers write them.
@JvmName("toKshOf")
fun toKsh(amount: Double): String = amount.toKsh()
@JvmName("toTitleCaseOf")
fun toTitleCase(text: String): String = text.toTitleCase()
@JvmName("toVariantValuesInputOf")
fun toVariantValuesInput(text: String): String = text.toVariantValuesInput()
@JvmName("withoutSpacesOf")
fun withoutSpaces(text: String): String = text.withoutSpaces()
