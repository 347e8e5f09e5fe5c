package com.garmenix.project.data.sync.retry

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds

/**
 * The backoff curve for failing pushes: 30s doubling to a one-hour ceiling.
 *
 * The policy only does arithmetic; the gate reads the clock and the failure records.
 */
object SyncRetryPolicy {

    val BASE_DELAY: Duration = 30.seconds
    val MAX_DELAY: Duration = 1.hours

    /** Failed tries after which a row counts as stuck. */
    const val STUCK_AFTER_ATTEMPTS = 8

    /** The delay before attempt number [attempts] gets its next chance; 0 before the first failure. */
    fun delayAfter(attempts: Int): Duration {
        if (attempts <= 0) return Duration.ZERO
        // Cap the exponent so the shift can't overflow; the result is clamped to MAX_DELAY anyway.
        val doublings = (attempts - 1).coerceAtMost(30)
        // attempts 4 gives 30s * 8 = 240s. attempts 8 gives 30s * 128 = 3840s, which clamps to 1h.
        val delay = BASE_DELAY * (1 shl doublings)
        return if (delay > MAX_DELAY) MAX_DELAY else delay
    }

    /**
     * The same threshold observeStuckCount passes to the repository. From 8 failures on, the delay
     * sits at the 1h cap.
     */
    fun isStuck(attempts: Int): Boolean = attempts >= STUCK_AFTER_ATTEMPTS
}
