/*
 * Turns nullable insight figures into display text and semantic colors. Missing inputs fall back
 * to a dash, "Never" or a null delta. The two delta helpers pair an up or down arrow with the
 * positive or spend color, and use muted for no change.
 */
package com.garmenix.project.ui.screens.productinsights.utils

import androidx.compose.ui.graphics.Color
import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.ui.theme.OraSemanticColors
import kotlinx.datetime.LocalDate
import kotlin.math.abs
import kotlin.math.roundToInt

fun marginText(margin: Double?): String = margin?.let { "${formatDecimal(it, 1)}%" } ?: "\u2014"

fun marginColor(margin: Double?, colors: OraSemanticColors): Color = when {
    margin == null -> colors.muted
    // Checks run in order, so a negative margin gets the negative color before the under-25 band
    // is tested; 10.0 gets spend and 30.0 plain text.
    margin < 0.0 -> colors.negative
    margin < 25.0 -> colors.spend
    else -> colors.text
}

/** "~3 days" / "Under a day" / "90+ days", rounded to whole days. */
fun daysLeftText(daysLeft: Double?): String {
    if (daysLeft == null) return "\u2014"
    // Rounding happens before banding, so 0.4 shows "Under a day", 1.4 shows "~1 day", and 90.4
    // rounds to 90 and shows "~90 days".
    val days = daysLeft.roundToInt()
    return when {
        days < 1 -> "Under a day"
        days == 1 -> "~1 day"
        days > 90 -> "90+ days"
        else -> "~$days days"
    }
}

/** "Today" / "Yesterday" / "12 days ago" - days since [date] relative to [today]. */
fun lastSoldText(date: LocalDate?, today: LocalDate): String {
    if (date == null) return "Never"
    // The count is positive when date is before today; a future date gives a negative count, which
    // falls into "Today".
    val days = date.daysUntilDate(today)
    return when {
        days <= 0 -> "Today"
        days == 1 -> "Yesterday"
        else -> "$days days ago"
    }
}

private fun LocalDate.daysUntilDate(other: LocalDate): Int = (other.toEpochDays() - toEpochDays()).toInt()

/** Percent change in units: current vs previous. Null when there's no prior-period data to compare. */
fun unitsDelta(current: Double, previous: Double?, colors: OraSemanticColors): InsightDelta? {
    if (previous == null) return null
    // A zero previous value cannot be divided by, so any current units show "New" and none gives
    // no delta.
    if (previous == 0.0) {
        return if (current > 0) InsightDelta("New", colors.positive) else null
    }
    val pct = (current - previous) / previous * 100
    // A change smaller than 0.05% either way counts as no change; 100 to 100.04 is 0.04%.
    if (abs(pct) < 0.05) return InsightDelta("No change", colors.muted)
    val arrow = if (pct > 0) "▲" else "▼"
    // A drop is colored spend rather than negative; 80 after 100 gives pct -20, shown as ▼ with
    // 20.
    return InsightDelta("$arrow ${formatDecimal(abs(pct), 1)}%", if (pct > 0) colors.positive else colors.spend)
}

/**
 * Unlike unitsDelta, a zero previous count is not special, and the result is an absolute
 * difference: 3 after 0 shows ▲ 3.
 */
fun countDelta(current: Int, previous: Int?, colors: OraSemanticColors): InsightDelta? {
    if (previous == null) return null
    val diff = current - previous
    if (diff == 0) return InsightDelta("No change", colors.muted)
    return InsightDelta("${if (diff > 0) "▲" else "▼"} ${abs(diff)}", if (diff > 0) colors.positive else colors.spend)
}
