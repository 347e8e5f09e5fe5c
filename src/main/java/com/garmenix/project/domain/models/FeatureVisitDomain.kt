/*
 * Records how often a user of a business visited a screen on a platform and date; the dates stay
 * unparsed strings here.
 */
package com.garmenix.project.domain.models

data class FeatureVisitDomain(
    val businessId: String,
    val userId: String,
    val usageDate: String,
    val screenKey: String,
    val platform: String,
    val visitCount: Long,
    val lastVisitAt: String,
)
