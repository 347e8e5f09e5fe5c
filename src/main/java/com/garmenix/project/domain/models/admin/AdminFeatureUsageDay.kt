/*
 * One day's visit and user totals, plus that day's per-feature breakdown.
 */
package com.garmenix.project.domain.models.admin

data class AdminFeatureUsageDay(
    val date: String,
    val visits: Long,
    val users: Int,
    val features: List<AdminFeatureUsageDayFeature>,
)
