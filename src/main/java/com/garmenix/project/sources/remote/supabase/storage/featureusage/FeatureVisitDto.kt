/*
 * Holds one visit tally for a user's device, a usage date and a screen, serialized with snake_case
 * JSON keys; platform is the only field sent under its own property name.
 */
package com.garmenix.project.sources.remote.supabase.storage.featureusage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeatureVisitDto(
    @SerialName("user_id")
    val userId: String,
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("usage_date")
    val usageDate: String,
    @SerialName("screen_key")
    val screenKey: String,
    val platform: String,
    @SerialName("visit_count")
    val visitCount: Long,
    @SerialName("last_visit_at")
    val lastVisitAt: String,
)
