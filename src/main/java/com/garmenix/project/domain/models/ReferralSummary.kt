package com.garmenix.project.domain.models

import kotlin.time.Instant

/**
 * The business's referrals and rewards.
 */
data class ReferralSummary(
    val referrals: List<ReferralDomain>,
    val rewards: List<ReferralRewardDomain>
) {
    /**
     * Rewards split on isApplied, so pending plus applied always equals all reward days; both
     * recompute on every read.
     */
    val pendingFreeDays: Int
        get() = rewards.filter { !it.isApplied }.sumOf { it.days }

    val appliedFreeDays: Int
        get() = rewards.filter { it.isApplied }.sumOf { it.days }

    /** Latest end date among applied rewards. */
    val latestAppliedUntil: Instant?
        get() = rewards.mapNotNull { it.appliedUntil }.maxOrNull()

    /** Number of PAID referrals. */
    val paidCount: Int
        get() = referrals.count { it.status == ReferralStatus.PAID }

    /** Paid referrals remaining until the next bonus (every 5). */
    val shopsToNextBonus: Int
        get() = 5 - (paidCount % 5)

}
