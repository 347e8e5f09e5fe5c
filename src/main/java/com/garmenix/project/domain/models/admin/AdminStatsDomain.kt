package com.garmenix.project.domain.models.admin

// The whole admin dashboard payload. adoption/versions/referrals default to empty/null.
data class AdminStatsDomain(
    val generatedAt: String,
    val totalBusinesses: Int,
    val signupsToday: Int,
    val signupsLast7d: Int,
    val signupsLast30d: Int,
    val dailySignups: List<AdminSignupDayDomain>,
    val paid: Int,
    val freeDays: Int = 0,
    val trialActive: Int,
    val trialExpired: Int,
    val lapsed: Int,
    val notStarted: Int,
    val active24h: Int,
    val active7d: Int,
    val inactive7d: Int,
    val unknownActivity: Int,
    val segments: List<AdminSegmentSummaryDomain>,
    val businesses: List<AdminBusinessDomain>,
    val adoption: List<AdminFeatureAdoptionDomain> = emptyList(),
    val versions: List<AdminAppVersionDomain> = emptyList(),
    val referrals: AdminReferralSummaryDomain? = null,
)
