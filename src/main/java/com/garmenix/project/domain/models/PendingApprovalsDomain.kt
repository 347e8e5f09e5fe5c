package com.garmenix.project.domain.models

// Combined view of all things needing a manager’s decision.
data class PendingApprovalsDomain(
    val returnRequests: List<ReturnApprovalRequestDomain> = emptyList(),
    val stockAdjustments: Int = 0,
) {
    /**
     * Adds a list size to a plain count, e.g. 2 returns plus 3 adjustments give 5.
     */
    val total: Int get() = returnRequests.size + stockAdjustments
}
