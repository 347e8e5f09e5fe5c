package com.garmenix.project.ui.screens.movements

import com.garmenix.project.domain.models.PendingMoneyUploads
import com.garmenix.project.domain.time.OraClock
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * The line under the page title. Always reports *whether live updates are on*
 * plus data freshness; when money is queued it says how many queue items that
 * is and that it is waiting to upload.
 */
internal fun syncLabel(
    lastSyncedAt: Instant?,
    isSyncing: Boolean,
    live: Boolean = false,
    lastChangeAt: Instant? = null,
    pending: PendingMoneyUploads = PendingMoneyUploads(),
    now: Instant = OraClock.now(),
    timeZone: TimeZone = TimeZone.currentSystemDefault(),
): String {
    // Branch order sets priority: an active sync hides the live state, and live hides the paused
    // texts.
    val freshness = when {
        isSyncing -> "syncing now"
        live -> {
            // Either time may be null; the newer of the two is shown, and with neither we fall
            // back to plain "up to date".
            val latest = listOfNotNull(lastSyncedAt, lastChangeAt).maxOrNull()
            if (latest != null) "live · last update ${clockTime(latest, timeZone)}" else "up to date · live"
        }
        lastSyncedAt == null -> "live updates paused · not synced yet"
        else -> "live updates paused · synced ${agoText(lastSyncedAt, now, timeZone)}"
    }
    return listOfNotNull(freshness, pendingUploadsText(pending)).joinToString(" · ")
}

/** "3 sales, 2 expenses waiting to upload" — names the pending ledger items. */
internal fun pendingUploadsText(pending: PendingMoneyUploads): String? {
    // Null lets the caller drop the part entirely, so no trailing " · " appears.
    if (pending.total == 0) return null
    val parts = listOfNotNull(
        pending.sales.takeIf { it > 0 }?.let { "$it ${if (it == 1) "sale" else "sales"}" },
        pending.expenses.takeIf { it > 0 }?.let { "$it ${if (it == 1) "expense" else "expenses"}" },
        pending.cashRecords.takeIf { it > 0 }?.let { "$it money ${if (it == 1) "record" else "records"}" },
    )
    // E.g. 1 sale and 2 expenses give "1 sale, 2 expenses waiting to upload".
    return parts.joinToString(", ") + " waiting to upload"
}

/** Wall-clock 24-h time, e.g. `14:05`. */
private fun clockTime(at: Instant, timeZone: TimeZone): String =
    with(at.toLocalDateTime(timeZone)) {
        "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"
    }

/** Coarse "x ago" text for the last sync; falls back to the clock time after an hour. */
private fun agoText(at: Instant, now: Instant, timeZone: TimeZone): String {
    // Truncates toward zero, so 59 min 59 s gives "59 min ago"; a future timestamp goes negative
    // and shows "just now".
    val minutes = (now - at).inWholeMinutes
    return when {
        minutes < 1 -> "just now"
        minutes < 60 -> "$minutes min ago"
        else -> "at ${clockTime(at, timeZone)}"
    }
}
