/*
 * Holds the single business_name JSON field, decoded with kotlinx.serialization.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReferralCodeLookupDto(
  @SerialName("business_name") val businessName: String,
)
