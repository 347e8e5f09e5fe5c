package com.garmenix.project.domain.models

import kotlin.time.Instant

/**
 * Snapshot of the history window for [businessId]: the cutoff, the in-window
 * cash and mpesa totals, the carried balance and when tracking of it began.
 */
data class HistoryWindowDomain(
    val businessId: String,
    val cutoff: Instant?,
    val cash: Double = 0.0,
    val mpesa: Double = 0.0,
    val carried: Double = 0.0,
    val trackingSince: Instant? = null
) {
    /** True when both bounds are set and tracking began before the cutoff. */
    val carriesBalance: Boolean get() = cutoff != null && trackingSince != null && trackingSince < cutoff
}
