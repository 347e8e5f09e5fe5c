/*
 * Turns stock-change entries into the text and theme colors shown in the tracker table. Quantities
 * go through formatQuantity, and the change and stock cells fall back to a dash when numbers are
 * missing. The What text is built from the entry's kind and reason. isStruck drives changeColor,
 * so rejected or reverted entries take the caption color before kind or sign is considered. Dates
 * are labelled relative to today.
 */
package com.garmenix.project.ui.screens.stocktracker.utils

import androidx.compose.ui.graphics.Color

import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeKind
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeStatus
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.utils.formatPeriodDay

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

/**
 * Only positive values get a "+" prefix: 3.0 shows as "+" plus formatQuantity(3.0), while zero and
 * negatives are passed to formatQuantity unchanged.
 */
internal fun signed(value: Double): String = if (value > 0) "+${formatQuantity(value)}" else formatQuantity(value)

internal fun StockChange.changeText(): String = change?.let(::signed) ?: "—"

/**
 * All three values must be present, so an entry with before and after but a null change still
 * shows a dash.
 */
internal fun StockChange.stockText(): String = if (change != null && before != null && after != null) {
    "${formatQuantity(before!!)} → ${formatQuantity(after!!)}"
} else {
    "—"
}

fun StockChange.whatText(): String = when (kind) {
    StockChangeKind.SALE -> "Sale"
    // Corrections always carry a suffix, even with a null reason, because normalizedReason is
    // applied. Restocks drop the suffix when the reason is null.
    StockChangeKind.CORRECTION -> "Correction · ${normalizedReason(reason)}"
    StockChangeKind.RESTOCK -> reason?.let { "Restock · $it" } ?: "Restock"
    // Product-fact edits/deletes show their detail, or the plain kind label when none was logged.
    StockChangeKind.PRICE,
    StockChangeKind.EDITED,
    StockChangeKind.DELETED,
    -> reason ?: kind.label
    StockChangeKind.NEW_ITEM -> kind.label
}

/** Rejected/reverted rows strike through — they stay visible, never hidden. */
internal fun StockChange.isStruck(): Boolean =
    status == StockChangeStatus.REJECTED || status == StockChangeStatus.REVERTED

/**
 * The order of checks matters: a rejected restock shows caption rather than positive, and a sale
 * stays plain text whatever its sign. A null change counts as 0 and falls through to text.
 */
internal fun StockChange.changeColor(colors: OraSemanticColors) = when {
    isStruck() -> colors.caption
    kind == StockChangeKind.SALE -> colors.text
    (change ?: 0.0) > 0 -> colors.positive
    (change ?: 0.0) < 0 -> colors.spend
    else -> colors.text
}

/**
 * Each pair is the content color first and the container color second.
 */
internal fun StockChangeKind.tint(colors: OraSemanticColors): Pair<Color, Color> = when (this) {
    StockChangeKind.SALE -> colors.muted to colors.tile
    StockChangeKind.CORRECTION -> colors.spend to colors.spendContainer
    StockChangeKind.RESTOCK -> colors.positive to colors.positiveContainer
    StockChangeKind.PRICE -> colors.accent to colors.accentContainer
    StockChangeKind.EDITED -> colors.muted to colors.tile
    StockChangeKind.DELETED -> colors.negative to colors.negativeContainer
    StockChangeKind.NEW_ITEM -> colors.mpesa to colors.tile
}

/** Review-strip status tints. */
internal fun StockChangeStatus.tint(colors: OraSemanticColors): Pair<Color, Color> = when (this) {
    StockChangeStatus.PENDING -> colors.warningText to colors.warningContainer
    StockChangeStatus.APPROVED -> colors.positive to colors.positiveContainer
    StockChangeStatus.REJECTED -> colors.negative to colors.negativeContainer
    StockChangeStatus.REVERTED -> colors.muted to colors.tile
}

/** The entry's timestamp in [zone], or null when it has none. */
internal fun StockChange.localAt(zone: TimeZone): LocalDateTime? = at?.toLocalDateTime(zone)

/**
 * Gives zero-padded 24-hour time, so 9:05 becomes "09:05".
 */
internal fun LocalDateTime.timeText(): String = "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"

/** `Today` / `Yesterday` / otherwise the period-formatted day. */
internal fun dayText(date: LocalDate?, today: LocalDate): String = when {
    date == null -> "Unknown date"
    date == today -> "Today"
    // Comparing epoch days makes "Yesterday" work across month and year boundaries, for example
    // when today is 1 January and the date is 31 December.
    date.toEpochDays() == today.toEpochDays() - 1 -> "Yesterday"
    else -> formatPeriodDay(date, today)
}
