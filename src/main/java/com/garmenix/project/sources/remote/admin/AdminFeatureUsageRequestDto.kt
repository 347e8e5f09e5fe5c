/*
 * Serializable request naming a view, defaulting to feature_usage, plus a day count.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

@Serializable
data class AdminFeatureUsageRequestDto(
    val view: String = "feature_usage",
    val days: Int,
)
