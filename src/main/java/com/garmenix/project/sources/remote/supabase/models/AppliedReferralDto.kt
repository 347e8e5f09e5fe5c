/*
 * Serializable payload holding a referrer's name and trial length in days, read from snake_case
 * keys.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppliedReferralDto(
    @SerialName("referrer_name")
    val referrerName: String,
    @SerialName("trial_days")
    val trialDays: Int
)
