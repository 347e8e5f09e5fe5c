/*
 * Serializable usage totals for one screen key, split by platform.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

@Serializable
data class AdminFeatureUsageFeatureDto(
    val screenKey: String,
    val visits: Long,
    val users: Int,
    val businesses: Int,
    val activeDays: Int = 0,
    val androidVisits: Long = 0,
    val desktopVisits: Long = 0,
    val iosVisits: Long = 0,
)
