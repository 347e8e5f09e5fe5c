package com.garmenix.project.ui.screens.composables.dashboard.utils

import kotlin.time.Duration.Companion.days

/**
 * The first-sale nudge's re-display schedule.
 *
 * The nudge shows immediately while it has never been dismissed, then again
 * 7 days after each dismissal, until it has been dismissed [MAX_DISMISSALS]
 * times; after that it stays hidden.
 */
object FirstSaleNudgeSchedule {
    /** Number of dismissals after which the nudge no longer shows. */
    const val MAX_DISMISSALS = 4

    /**
     * Seven days is 604,800,000 ms. At count 0 dismissedAtEpochMs is ignored. A dismissal time
     * later than now gives a negative gap, so the nudge is not due. The fourth dismissal hides it
     * for good.
     */
    private val resurfaceAfterMs: Long = 7.days.inWholeMilliseconds

    /**
     * True iff the banner should render NOW. First eligibility (count 0) is
     * immediate; afterwards the banner resurfaces 7 days after the last
     * dismissal.
     */
    fun isDue(
        dismissedAtEpochMs: Long,
        dismissCount: Int,
        nowEpochMs: Long,
    ): Boolean =
        dismissCount < MAX_DISMISSALS &&
            (dismissCount == 0 || nowEpochMs - dismissedAtEpochMs >= resurfaceAfterMs)
}
