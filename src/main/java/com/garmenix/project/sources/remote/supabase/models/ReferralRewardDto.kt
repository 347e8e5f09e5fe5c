/*
 * Describes one referral reward record decoded by kotlinx.serialization, mapping snake_case keys
 * onto Instant fields that need a contextual serializer in the serializers module.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is required except appliedUntil, whose null default lets records without that key
 * still decode.
 */
@Serializable
data class ReferralRewardDto(
    val id: String,
    val kind: String,
    val days: Int,
    val status: String,
    @SerialName("earned_at") @Contextual val earnedAt: Instant,
    @SerialName("available_from") @Contextual val availableFrom: Instant,
    @SerialName("applied_until") @Contextual val appliedUntil: Instant? = null,
)
