/*
 * Holds one user's usage as an immutable value: identity, business, platforms, visit and
 * active-day counts, last visit time kept as text, and favourites.
 */
package com.garmenix.project.domain.models.admin

data class AdminFeatureUsageUser(
    val userId: String,
    val businessId: String,
    val businessName: String,
    val name: String,
    val platforms: List<String>,
    val visits: Long,
    val activeDays: Int,
    val lastVisitAt: String,
    val favourites: List<AdminFeatureFavourite>,
)
