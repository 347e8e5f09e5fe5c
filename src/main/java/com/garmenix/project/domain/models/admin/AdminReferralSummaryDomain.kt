/*
 * Holds referral totals as an immutable value: opened, code sign-up, trial and paid referral
 * counts, referrers, and free days earned, applied, waiting or failed.
 */
package com.garmenix.project.domain.models.admin

data class AdminReferralSummaryDomain(
    val openedReferrals: Int,
    val signedUpWithCode: Int,
    val referredOnTrial: Int,
    val referredPaid: Int,
    val referrers: Int,
    val freeDaysEarned: Int,
    val freeDaysApplied: Int,
    val freeDaysWaiting: Int,
    val freeDaysFailed: Int,
)
