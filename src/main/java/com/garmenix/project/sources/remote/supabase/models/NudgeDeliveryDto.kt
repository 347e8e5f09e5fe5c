/*
 * Carries one nudge delivery between the app and a remote row, mapping snake_case keys onto
 * properties.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NudgeDeliveryDto(
    val id: String,
    @SerialName("nudge_id") val nudgeId: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("user_id") val userId: String,
    val title: String,
    val body: String,
    val destination: String,
    val kind: String,
    @SerialName("created_at") @Contextual val createdAt: Instant,
    @SerialName("delivered_at") @Contextual val deliveredAt: Instant? = null,
    @SerialName("opened_at") @Contextual val openedAt: Instant? = null,
)
