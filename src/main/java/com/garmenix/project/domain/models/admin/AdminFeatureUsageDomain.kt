package com.garmenix.project.domain.models.admin

/**
 * Feature usage summary over a number of days, with per-feature, per-day
 * and per-user breakdowns.
 */
data class AdminFeatureUsageDomain(
    val days: Int,
    val totalVisits: Long,
    val activeUsers: Int,
    val activeBusinesses: Int,
    val features: List<AdminFeatureUsageFeature>,
    val daily: List<AdminFeatureUsageDay>,
    val users: List<AdminFeatureUsageUser>,
)
