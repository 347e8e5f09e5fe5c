/*
 * Decodes a window of cash, mpesa and carried amounts; missing keys become zero or null, and both
 * Instant fields need a registered contextual serializer.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class HistoryWindowDto(
    @Contextual val cutoff: Instant? = null,
    val cash: Double = 0.0,
    val mpesa: Double = 0.0,
    val carried: Double = 0.0,
    @SerialName("tracking_since")
    @Contextual val trackingSince: Instant? = null,
)
