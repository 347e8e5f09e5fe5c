package com.garmenix.project.domain.models.admin

/**
 * A business as seen by the admin. [hasPush] is an engagement signal only;
 * whether a nudge can be sent depends on [hasOwner].
 */
data class AdminBusinessDomain(
    val businessId: String,
    val name: String,
    val createdAtMs: Long?,
    val planStatus: String,
    val trialEndsAtMs: Long?,
    val lastSeenAtMs: Long?,
    val lastNudgedAtMs: Long?,
    val capped: Boolean,
    val hasPush: Boolean,
    val hasOwner: Boolean,
    val appVersion: String? = null,
    val appPlatform: String? = null,
    val features: Set<AdminFeature>,
    val segmentKeys: Set<String>,
    val trialDays: Int? = null,
    val freeDaysUntilMs: Long? = null,
    /** The shareable code. */
    val referralCode: String? = null,
    /** Set iff this business was brought in by another business's code. */
    val referredById: String? = null,
    val referredAtMs: Long? = null,
    val referredPaidAtMs: Long? = null,
    val rewards: List<AdminReferralRewardDomain> = emptyList(),
    /** Other businesses referred by this one. */
    val referralsMade: Int = 0,
    /** How many of those have since paid. */
    val referralsPaid: Int = 0,
) {
    /** A nudge can be sent: there's an owner to send it to and the business isn't capped. */
    val canNudge: Boolean get() = hasOwner && !capped

    /** Total days of referral rewards that ended in the FAILED state. */
    val failedFreeDays: Int
        get() = rewards
            .filter { it.state == AdminRewardState.FAILED }
            .sumOf { it.days }
}
