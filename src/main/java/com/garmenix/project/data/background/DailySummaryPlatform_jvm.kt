/*
 * Runs two daily desktop notifications as long-lived coroutines on the shared scope held by
 * DesktopScheduledNotifications. Each register function cancels the job stored there before it
 * launches a new one. The new job then loops: it works out the milliseconds until the next local
 * target time, suspends for that long, and runs a check. Each check gets its dependencies from the
 * global Koin container when it runs and skips when the stored business id is blank. Exceptions
 * are logged, so the loop goes on to the next day.
 */
package com.garmenix.project.data.background

import com.garmenix.project.Logger
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.DailySummaryUseCase
import com.garmenix.project.domain.usecases.wasAppOpenedToday
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import org.koin.core.context.GlobalContext

// Target hour (24h) to send the daily summary: 20:30
private const val DAILY_SUMMARY_TARGET_HOUR   = 20
private const val DAILY_SUMMARY_TARGET_MINUTE = 30

// Target hour (24h) to send the good morning notification: 08:30
private const val GOOD_MORNING_TARGET_HOUR   = 8
private const val GOOD_MORNING_TARGET_MINUTE = 30

/**
 * Starts (or replaces) the coroutine that fires the daily summary notification
 * at [DAILY_SUMMARY_TARGET_HOUR]:[DAILY_SUMMARY_TARGET_MINUTE] each day.
 */
fun registerDailySummaryJob() {
    // Cancelling first means that calling this twice still leaves one loop for this notification.
    DesktopScheduledNotifications.dailySummaryJob?.cancel()
    DesktopScheduledNotifications.dailySummaryJob =
        DesktopScheduledNotifications.scope.launch {
            while (isActive) {
                // The delay is worked out again on every pass, so each firing is tied to the wall
                // clock and not to the length of the previous wait.
                val delayMs = computeDelayMillisToNextTarget(
                    targetHour = DAILY_SUMMARY_TARGET_HOUR,
                    targetMinute = DAILY_SUMMARY_TARGET_MINUTE,
                )
                // delay can be cancelled, so cancelling the stored job ends the loop here.
                delay(delayMs)
                runDailySummaryCheck()
            }
        }
}

/**
 * Starts (or replaces) the coroutine that fires the good morning notification
 * at [GOOD_MORNING_TARGET_HOUR]:[GOOD_MORNING_TARGET_MINUTE] each day.
 */
fun registerGoodMorningJob() {
    DesktopScheduledNotifications.goodMorningJob?.cancel()
    DesktopScheduledNotifications.goodMorningJob =
        DesktopScheduledNotifications.scope.launch {
            while (isActive) {
                val delayMs = computeDelayMillisToNextTarget(
                    targetHour = GOOD_MORNING_TARGET_HOUR,
                    targetMinute = GOOD_MORNING_TARGET_MINUTE,
                )
                delay(delayMs)
                runGoodMorningCheck()
            }
        }
}

private suspend fun runDailySummaryCheck() {
    try {
        val koin = GlobalContext.get()
        val preferenceManager = koin.get<AppPreferenceManager>()
        val dailySummaryUseCase = koin.get<DailySummaryUseCase>()
        val notificationTrigger = koin.get<NotificationTrigger>()

        // first() takes only the current stored value. A null value becomes an empty string and
        // whitespace is trimmed, so both cases return without notifying.
        val businessId = preferenceManager.readBusinessId().first().orEmpty().trim()
        if (businessId.isBlank()) return

        val summary = dailySummaryUseCase.getTodaySummary(businessId)
        val openedToday = wasAppOpenedToday(preferenceManager)
        notificationTrigger.onDailySummary(summary, openedToday)
    } catch (e: Exception) {
        Logger.logError("Desktop: daily summary check failed", e)
    }
}

private suspend fun runGoodMorningCheck() {
    try {
        val koin = GlobalContext.get()
        val preferenceManager = koin.get<AppPreferenceManager>()
        val notificationTrigger = koin.get<NotificationTrigger>()

        val businessId = preferenceManager.readBusinessId().first().orEmpty().trim()
        // The morning notification needs no summary data, only a non-blank business id.
        if (businessId.isNotBlank()) {
            notificationTrigger.onGoodMorning()
        }
    } catch (e: Exception) {
        Logger.logError("Desktop: good morning check failed", e)
    }
}

/**
 * Worked example: at 20:00 local time the target 20:30 lies ahead, giving 1,800,000 ms. At 21:00
 * it is tomorrow's 20:30, giving 84,600,000 ms.
 */
private fun computeDelayMillisToNextTarget(targetHour: Int, targetMinute: Int): Long {
    val timeZone = TimeZone.currentSystemDefault()
    val nowInstant = OraClock.now()
    val today = nowInstant.toLocalDateTime(timeZone).date

    val todayTarget = LocalDateTime(
        year = today.year,
        month = today.month,
        day = today.day,
        hour = targetHour,
        minute = targetMinute,
    ).toInstant(timeZone)

    // The comparison is strict. Right after a firing, the current time is at or past today's
    // target, so this picks tomorrow instead of a zero delay.
    val nextTarget = if (todayTarget > nowInstant) {
        todayTarget
    } else {
        val tomorrow = today.plus(DatePeriod(days = 1))
        LocalDateTime(
            year = tomorrow.year,
            month = tomorrow.month,
            day = tomorrow.day,
            hour = targetHour,
            minute = targetMinute,
        ).toInstant(timeZone)
    }

    // The difference between the two instants is truncated to whole milliseconds for delay.
    return (nextTarget - nowInstant).inWholeMilliseconds
}
