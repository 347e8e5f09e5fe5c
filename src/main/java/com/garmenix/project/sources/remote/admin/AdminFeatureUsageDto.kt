/*
 * Carries an admin feature-usage report as serializable data, with period totals and optional
 * per-feature, per-day and per-user breakdowns.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a scalar field is missing, while the three lists fall back to empty.
 */
@Serializable
data class AdminFeatureUsageDto(
    val days: Int,
    val since: String,
    val totalVisits: Long,
    val activeUsers: Int,
    val activeBusinesses: Int,
    val features: List<AdminFeatureUsageFeatureDto> = emptyList(),
    val daily: List<AdminFeatureUsageDayDto> = emptyList(),
    val users: List<AdminFeatureUsageUserDto> = emptyList()
)
