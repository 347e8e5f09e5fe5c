/*
 * Maps a referral JSON record's snake_case keys onto camelCase Kotlin properties.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Contextual Instant fields need an Instant serializer registered in the Json module; nullable
 * fields default to null when absent.
 */
@Serializable
data class ReferralDto(
  @SerialName("referral_id") val referralId: String,
  @SerialName("referred_name") val referredName: String,
  @SerialName("status") val status: String,
  @SerialName("created_at") @Contextual val createdAt: Instant,
  @SerialName("paid_at") @Contextual val paidAt: Instant? = null,
  @SerialName("trial_ends_at") @Contextual val trialEndsAt: Instant? = null,
  @SerialName("reward_days") val rewardDays: Int? = null,
)
