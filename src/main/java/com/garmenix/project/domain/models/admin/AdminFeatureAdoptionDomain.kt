package com.garmenix.project.domain.models.admin

/**
 * Per-feature adoption counts for one screen.
 */
data class AdminFeatureAdoptionDomain(
    val key: String,
    val label: String,
    val feature: AdminFeature?,
    val last7d: Int,
    val last30d: Int,
    val ever: Int,
)
