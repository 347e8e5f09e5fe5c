package com.garmenix.project.domain.models

import kotlin.time.Instant

/** One referral as seen by its referrer. */
data class ReferralDomain(
    val id: String,
    val referredName: String,
    val status: ReferralStatus,
    val createdAt: Instant,
    val paidAt: Instant?,
    val trialEndsAt: Instant?,
    val rewardDays: Int?,
)
