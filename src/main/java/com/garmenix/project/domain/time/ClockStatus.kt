package com.garmenix.project.domain.time

import kotlin.time.Duration

/**
 * What the clock check concluded.
 */
sealed interface ClockStatus {

    /** In agreement with the server within tolerance, or no measurement was made. */
    data object Ok : ClockStatus

    /**
     * The system clock disagrees with the server by more than
     * [CLOCK_SKEW_LIMIT][com.garmenix.project.domain.time.CLOCK_SKEW_LIMIT]. Positive [offset]
     * means the system clock is behind the server — the measured error itself, not capped
     * at the tolerance.
     */
    data class Wrong(val offset: Duration) : ClockStatus
}
