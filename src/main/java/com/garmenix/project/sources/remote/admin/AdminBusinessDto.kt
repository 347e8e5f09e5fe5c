/*
 * Holds one business record decoded with kotlinx.serialization: plan and trial state, activity
 * times, app details, tags and referral data.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * Only businessId, name and planStatus lack defaults, so decoding fails without them; other
 * missing keys become null, false or empty lists.
 */
@Serializable
data class AdminBusinessDto(
    val businessId: String,
    val name: String,
    val createdAt: String? = null,
    val planStatus: String,
    val trialEndsAt: String? = null,
    val lastSeenAt: String? = null,
    val lastNudgedAt: String? = null,
    val capped: Boolean = false,
    val hasPush: Boolean = false,
    val hasOwner: Boolean = false,
    val appVersion: String? = null,
    val appPlatform: String? = null,
    val features: List<String> = emptyList(),
    val segments: List<String> = emptyList(),
    val trialDays: Int? = null,
    val freeDaysUntil: String? = null,
    val referralCode: String? = null,
    val referredBy: String? = null,
    val referredAt: String? = null,
    val referredPaidAt: String? = null,
    val rewards: List<AdminReferralRewardDto> = emptyList(),
)
