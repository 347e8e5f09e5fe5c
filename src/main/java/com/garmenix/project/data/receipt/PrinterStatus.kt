package com.garmenix.project.data.receipt

import kotlin.time.Instant

/**
 * Whether the receipt printer is believed to be working right now.
 *
 * This is about the printer's HEALTH, not about which printer is set up.
 *
 * @param NotSetUp No printer is configured, so there is nothing to check.
 * @param Unchecked A printer is configured but has not been checked yet.
 * @param Ready The printer answered the last check or print.
 * @param Offline The printer could not be reached. Carries why, and when
 *   it was first noticed.
 */
sealed interface PrinterStatus {
    data object NotSetUp : PrinterStatus

    /**
     * This is also the tracker's starting state.
     */
    data object Unchecked : PrinterStatus

    /**
     * The time of the most recent success.
     */
    data class Ready(val checkedAt: Instant) : PrinterStatus

    /**
     * `since` stays at the first failure while failures repeat.
     */
    data class Offline(val reason: String, val since: Instant) : PrinterStatus
}
