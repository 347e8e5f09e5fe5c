package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row returned by the get_owned_businesses function: a business the owner owns, with its
 * contact fields.
 */
@Serializable
data class OwnedBusinessRowDto(
    @SerialName("business_id") val businessId: String,
    @SerialName("contact_first_name") val contactFirstName: String? = null,
    @SerialName("contact_last_name") val contactLastName: String? = null,
    @SerialName("contact_email") val contactEmail: String? = null,
    @SerialName("contact_phone") val contactPhone: String? = null,
)
