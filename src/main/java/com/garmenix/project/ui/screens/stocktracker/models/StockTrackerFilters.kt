package com.garmenix.project.ui.screens.stocktracker.models

/** Active filters. */
data class StockTrackerFilters(
    val kind: StockChangeKind? = null,
    val personId: String? = null,
    /** Exact reason text. */
    val reason: String? = null,
    val status: StockChangeStatus? = null,
    /** Show only products running low. */
    val runningLowOnly: Boolean = false,
) {
    /**
     * Each non-null filter adds one, and runningLowOnly adds one more. With all defaults the count
     * is zero.
     */
    val activeCount: Int
        get() = listOf(kind, personId, reason, status).count { it != null } +
            if (runningLowOnly) 1 else 0
}
