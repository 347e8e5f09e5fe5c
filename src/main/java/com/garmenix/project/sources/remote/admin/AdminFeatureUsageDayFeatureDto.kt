/*
 * Carries one screen key with its visit and user counts as a kotlinx-serializable record.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

@Serializable
data class AdminFeatureUsageDayFeatureDto(
    val screenKey: String,
    val visits: Long,
    val users: Int,
)
