/*
 * Serializable record of a BOM id and business id.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BOMDto(
    @SerialName("bom_id") val bomId: String? = "",
    @SerialName("business_id") val businessId: String = ""
)
