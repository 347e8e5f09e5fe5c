/*
 * Visit and user counts for one feature label within a single day.
 */
package com.garmenix.project.domain.models.admin

data class AdminFeatureUsageDayFeature(
    val label: String,
    val visits: Long,
    val users: Int,
)
