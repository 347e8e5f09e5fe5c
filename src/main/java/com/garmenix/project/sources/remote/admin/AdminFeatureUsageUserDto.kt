package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/** One user in the admin feature-usage breakdown. */
@Serializable
data class AdminFeatureUsageUserDto(
    val userId: String,
    val businessId: String,
    val businessName: String = "",
    val name: String = "",
    val platforms: List<String> = emptyList(),
    val visits: Long,
    val activeDays: Int,
    val lastVisitAt: String,
    val favourites: List<AdminFeatureFavouriteDto> = emptyList(),
)
