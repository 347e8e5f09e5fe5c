package com.garmenix.project.domain.models.admin

/** A single referral reward with its state and timestamps. */
data class AdminReferralRewardDomain(
    val isMilestone: Boolean,
    val days: Int,
    val state: AdminRewardState,
    val referredBusinessId: String?,
    val earnedAtMs: Long?,
    val availableFromMs: Long?,
    val appliedAtMs: Long?,
    val appliedUntilMs: Long?,
    val lastAttemptAtMs: Long?,
    val lastError: String?,
)
