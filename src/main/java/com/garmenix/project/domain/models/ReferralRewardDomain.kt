package com.garmenix.project.domain.models

import kotlin.time.Instant

/**
 * A free-days reward earned through the referral programme.
 */
data class ReferralRewardDomain(
    val id: String,
    val kind: ReferralRewardKind,
    val days: Int,
    val isApplied: Boolean,
    val earnedAt: Instant,
    val appliedUntil: Instant? = null
)
