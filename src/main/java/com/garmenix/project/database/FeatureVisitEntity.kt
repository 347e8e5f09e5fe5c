/*
 * Holds a visit count and last visit time for each user, screen and date.
 */
package com.garmenix.project.database

data class FeatureVisitEntity(
    val businessId: String,
    val userId: String,
    val usageDate: String,
    val screenKey: String,
    val platform: String,
    val visitCount: Long,
    val lastVisitAt: String,
    val is_synced: Long
)
