package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * One referral reward row as seen by the admin. [kind], [days] and [status] are always present;
 * the remaining fields are optional and default to null when absent.
 */
@Serializable
data class AdminReferralRewardDto(
    val kind: String,
    val days: Int,
    val status: String,
    val milestoneNumber: Int? = null,
    val referredBusinessId: String? = null,
    val earnedAt: String? = null,
    val availableFrom: String? = null,
    val appliedAt: String? = null,
    val appliedUntil: String? = null,
    val lastAttemptAt: String? = null,
    val lastError: String? = null,
)
