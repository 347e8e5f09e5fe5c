package com.garmenix.project.ui.utils

import com.garmenix.project.domain.models.CalendarUnit
import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.domain.utils.ResolvedPeriod
import kotlinx.datetime.LocalDate

/**
 * User-facing wording for period presets, selections and resolved periods.
 */

fun PeriodPreset.label(): String {
    return when (this) {
        PeriodPreset.TODAY -> "Today"
        PeriodPreset.YESTERDAY -> "Yesterday"
        PeriodPreset.THIS_WEEK -> "This week"
        PeriodPreset.LAST_WEEK -> "Last week"
        PeriodPreset.THIS_MONTH -> "This month"
        PeriodPreset.LAST_MONTH -> "Last month"
        PeriodPreset.THIS_YEAR -> "This year"
        PeriodPreset.LAST_7_DAYS -> "Last 7 days"
        PeriodPreset.LAST_30_DAYS -> "Last 30 days"
        PeriodPreset.LAST_90_DAYS -> "Last 90 days"
    }
}

/**
 * The phrase for a preset, e.g. "this month" or "in the last 30 days".
 * Rolling and calendar presets read differently, hence an explicit
 * mapping instead of deriving from the label.
 */
fun PeriodPreset.contextPhrase(): String = when (this) {
    PeriodPreset.TODAY -> "today"
    PeriodPreset.YESTERDAY -> "yesterday"
    PeriodPreset.THIS_WEEK -> "this week"
    PeriodPreset.LAST_WEEK -> "last week"
    PeriodPreset.THIS_MONTH -> "this month"
    PeriodPreset.LAST_MONTH -> "last month"
    PeriodPreset.THIS_YEAR -> "this year"
    PeriodPreset.LAST_7_DAYS -> "in the last 7 days"
    PeriodPreset.LAST_30_DAYS -> "in the last 30 days"
    PeriodPreset.LAST_90_DAYS -> "in the last 90 days"
}

/**
 * A short hint for calendar presets: "1–5 Mar", "Mar", "2026".
 * Null for daily and non-calendar presets.
 */
fun PeriodPreset.shortHint(today: LocalDate): String? {
    val calendar = selection as? PeriodSelection.Calendar ?: return null
    val (start, end) = PeriodResolver.range(calendar, today)
    return when (calendar.unit) {
        CalendarUnit.DAY -> null
        CalendarUnit.WEEK -> formatPeriodRange(start, end, today)
        // Only the three-letter month name, without the year.
        CalendarUnit.MONTH -> monthName(start).take(3)
        CalendarUnit.YEAR -> start.year.toString()
    }
}

/**
 * The full label for any selection. Presets always win over derived
 * text.
 */
fun PeriodSelection.label(today: LocalDate): String {
    // A selection matching a preset shows the preset label, e.g. "This month", before any range is
    // computed.
    PeriodResolver.presetOf(this)?.let { return it.label() }
    val (start, end) = PeriodResolver.range(this, today)
    return when {
        this is PeriodSelection.Calendar && unit == CalendarUnit.DAY ->
            formatPeriodDay(start, today)
        this is PeriodSelection.Calendar && unit == CalendarUnit.MONTH ->
            "${monthName(start)} ${start.year}"
        this is PeriodSelection.Calendar && unit == CalendarUnit.YEAR ->
            start.year.toString()
        else -> formatPeriodRange(start, end, today)
    }
}

/** The title for a resolved period; see [PeriodSelection.label]. */
val ResolvedPeriod.label: String
    get() = selection.label(today)

/**
 * The date range backing the numbers, from the period start to its
 * data end.
 */
val ResolvedPeriod.rangeText: String
    get() = formatPeriodRange(start, dataEnd, today)

/** The date range of the previous period used for comparison. */
val ResolvedPeriod.previousRangeText: String
    get() = formatPeriodRange(previousStart, previousEnd, today)

/** The preset's phrase, e.g. "this month", otherwise "for 1–13 Mar". */
val ResolvedPeriod.contextPhrase: String
    get() {
        preset?.let { return it.contextPhrase() }
        // Without a preset, the phrase falls back to the range ending at dataEnd, not at the
        // period end.
        return "for $rangeText"
    }

/** "1–13 Mar · 13 days so far" — the expanded summary line. */
val ResolvedPeriod.summary: String
    get() {
        // Exactly one day takes the singular; zero reads "0 days".
        val dayWord = if (elapsedDays == 1) "1 day" else "$elapsedDays days"
        return when {
            // A single in-progress day names itself instead of showing a range.
            isInProgress && elapsedDays == 1 -> "Started today · ${formatPeriodDay(start, today)}"
            isInProgress -> "$rangeText · $dayWord so far"
            else -> "$rangeText · $dayWord"
        }
    }

// region Date formatting primitives
//
// The few shapes needed here are composed from LocalDate's parts.

/** "Mon 13 Mar", adding the year only when it isn't the current one. */
fun formatPeriodDay(date: LocalDate, today: LocalDate): String {
    // Built from the English enum name, e.g. MONDAY gives "Mon"; the device locale is never
    // consulted.
    val weekday = date.dayOfWeek.name.lowercase()
        .replaceFirstChar { it.uppercase() }
        .take(3)
    val year = if (date.year != today.year) " ${date.year}" else ""
    return "$weekday ${date.day} ${monthName(date).take(3)}$year"
}

/**
 * "1–5 Mar" within a month, "29 Dec – 4 Jan" across months,
 * "29 Dec 2025 – 4 Jan 2026" across years. The end year is shown
 * when either end differs from today's year.
 */
fun formatPeriodRange(start: LocalDate, end: LocalDate, today: LocalDate): String {
    // A one-day range uses the day form, e.g. "Mon 13 Mar", not "13–13 Mar".
    if (start == end) return formatPeriodDay(start, today)

    // The end year is dropped only when both ends fall in today's year, so a range starting in an
    // earlier year shows both years.
    val endYearHidden = end.year == today.year && start.year == today.year
    val endText = "${end.day} ${monthName(end).take(3)}" + if (endYearHidden) "" else " ${end.year}"

    return when {
        // When the years differ, endYearHidden is false, so both ends carry their year.
        start.year != end.year ->
            "${start.day} ${monthName(start).take(3)} ${start.year} – $endText"
        // Same year but different months, so both ends name their month, e.g. "29 Dec – 4 Jan".
        start.month != end.month ->
            "${start.day} ${monthName(start).take(3)} – $endText"
        else ->
            "${start.day}–$endText"
    }
}

/** "13 Mar" — day and short month name. */
fun formatDayMonth(date: LocalDate): String = "${date.day} ${monthName(date).take(3)}"

/** "Mar" — short month name. */
fun formatShortMonth(date: LocalDate): String = monthName(date).take(3)

/**
 * Enum name in title case, e.g. MARCH gives "March"; callers take three letters for "Mar".
 */
private fun monthName(date: LocalDate): String =
    date.month.name.lowercase().replaceFirstChar { it.uppercase() }

// endregion
