/*
 * Carries nine referral and free-day counts as one serializable value.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * Decoded input that lacks a field gets zero for it instead of failing.
 */
@Serializable
data class AdminReferralSummaryDto(
    val openedReferrals: Int = 0,
    val signedUpWithCode: Int = 0,
    val referredOnTrial: Int = 0,
    val referredPaid: Int = 0,
    val referrers: Int = 0,
    val freeDaysEarned: Int = 0,
    val freeDaysApplied: Int = 0,
    val freeDaysWaiting: Int = 0,
    val freeDaysFailed: Int = 0,
)
