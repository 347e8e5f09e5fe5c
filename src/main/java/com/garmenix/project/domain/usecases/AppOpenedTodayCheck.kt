/*
 * Compares the calendar date of the stored last-active timestamp with today's date, both taken in
 * the system default time zone.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.time.OraClock

import kotlin.time.Instant

import kotlinx.coroutines.flow.first
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

// True if the last recorded app-open timestamp falls on today's local date.
suspend fun wasAppOpenedToday(preferenceManager: AppPreferenceManager): Boolean {
    // Only the flow's first value is read; a missing or non-numeric value returns false.
    val lastActiveMillis = preferenceManager.readLastActiveTimestamp().first()?.toLongOrNull()
        ?: return false
    val zone = TimeZone.currentSystemDefault()
    val todayDate = OraClock.now().toLocalDateTime(zone).date
    // Dates, not elapsed time, are compared: 23:59 yesterday and 00:01 today are two minutes apart
    // but return false.
    val lastActiveDate = Instant.fromEpochMilliseconds(lastActiveMillis)
        .toLocalDateTime(zone).date
    return lastActiveDate == todayDate
}
