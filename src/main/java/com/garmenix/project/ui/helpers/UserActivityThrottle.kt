/*
 * Decides when activity should be reported: a call passes, and stores its time, only if no call
 * passed within minIntervalMs before it.
 */
package com.garmenix.project.ui.helpers

import com.garmenix.project.domain.time.OraClock

internal class UserActivityThrottle(
    private val minIntervalMs: Long = USER_ACTIVITY_RECORD_INTERVAL_MS,
    private val clock: () -> Long = { OraClock.now().toEpochMilliseconds() },
) {
    private var lastRecordedAt: Long? = null

    fun shouldRecord(): Boolean {
        val now = clock()
        val previous = lastRecordedAt
        // With the 30 000 ms default and a previous pass at 0, a call at 29 999 is rejected and a
        // call at 30 000 passes.
        if (previous != null && now - previous < minIntervalMs) return false
        lastRecordedAt = now
        return true
    }
}
