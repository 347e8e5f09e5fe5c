/*
 * Serializable per-date usage record holding visit and user counts, where a missing features field
 * decodes as an empty list.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

@Serializable
data class AdminFeatureUsageDayDto(
    val date: String,
    val visits: Long,
    val users: Int,
    val features: List<AdminFeatureUsageDayFeatureDto> = emptyList(),
)
