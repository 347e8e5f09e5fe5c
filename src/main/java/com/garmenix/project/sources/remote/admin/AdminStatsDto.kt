package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * Statistics payload for the admin dashboard.
 */
@Serializable
data class AdminStatsDto(
    val generatedAt: String,
    val totalBusinesses: Int,
    val signups: AdminSignupsDto,
    val plans: AdminPlansDto,
    val activity: AdminActivityDto,
    val segments: List<AdminSegmentSummaryDto>,
    /** Per-business table; empty when absent from the payload. */
    val businesses: List<AdminBusinessDto> = emptyList(),
    /** Feature adoption entries; empty when absent from the payload. */
    val adoption: List<AdminFeatureAdoptionDto> = emptyList(),
    /** App-version adoption entries; empty when absent from the payload. */
    val versions: List<AdminAppVersionDto> = emptyList(),
    /** Referral summary; null when absent from the payload. */
    val referrals: AdminReferralSummaryDto? = null,
)
