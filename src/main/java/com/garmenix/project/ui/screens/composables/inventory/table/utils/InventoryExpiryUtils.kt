package com.garmenix.project.ui.screens.composables.inventory.table.utils

import com.garmenix.project.domain.time.OraClock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.until

/**
 * Returns the number of calendar days from today until [expiryDate] (YYYY-MM-DD).
 * Negative = already past expiry. Returns null on parse failure.
 */
internal fun daysUntilExpiry(expiryDate: String): Long? {
    return try {
        val parts = expiryDate.split("-")
        val today = OraClock.now()
            .toLocalDateTime(TimeZone.currentSystemDefault()).date
        // Fewer than three parts, non-numeric parts or an impossible date throw, and the catch
        // turns each into null.
        val expiry = LocalDate(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
        // Whole days, so an expiry of tomorrow gives 1 and yesterday gives -1.
        today.until(expiry, DateTimeUnit.DAY)
    } catch (_: Throwable) { null }
}
