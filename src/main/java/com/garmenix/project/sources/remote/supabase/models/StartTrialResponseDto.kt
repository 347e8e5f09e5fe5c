/*
 * Holds the trial start time decoded from JSON key trial_started_at, and null when the key is
 * absent.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class StartTrialResponseDto(
    @SerialName("trial_started_at")
    @Contextual
    val trialStartedAt: Instant? = null,
)
