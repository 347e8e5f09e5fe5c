/*
 * Usage totals for one screen, identified by screenKey, with its visits also broken down into
 * Android, desktop and iOS counts.
 */
package com.garmenix.project.domain.models.admin

data class AdminFeatureUsageFeature(
    val screenKey: String,
    val label: String,
    val visits: Long,
    val users: Int,
    val businesses: Int,
    val activeDays: Int,
    /** Per-platform visit counts. */
    val androidVisits: Long,
    val desktopVisits: Long,
    val iosVisits: Long,
)
