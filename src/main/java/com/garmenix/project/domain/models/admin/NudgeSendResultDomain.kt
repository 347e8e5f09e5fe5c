package com.garmenix.project.domain.models.admin

/** Result of sending a nudge. */
data class NudgeSendResultDomain(
    val targeted: Int,
    val willReceive: Int,
    val skippedCapped: Int,
    val skippedNoOwner: Int,
    val sent: Boolean,
    val pushed: Int,
)
