/*
 * Serializable admin signup totals for today, last 7 and 30 days, plus per-day entries.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

@Serializable
data class AdminSignupsDto(
    val today: Int,
    val last7d: Int,
    val last30d: Int,
    val daily: List<AdminSignupDayDto>,
)
