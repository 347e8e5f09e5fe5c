/*
 * Maps a customer settings row for one business onto Kotlin properties, pairing each snake_case
 * column name with a camelCase field.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Absent spot_regulars, updated_by or updated_at fields decode to their defaults; updatedAt is
 * contextual, so the Json instance must register an Instant serializer in its serializers module.
 */
@Serializable
data class CustomerSettingsDto(
    @SerialName("business_id") val businessId: String,
    // Not nullable; a row without order_customer_mode deserializes to "HIDE".
    @SerialName("order_customer_mode") val orderCustomerMode: String = "HIDE",
    @SerialName("spot_regulars") val spotRegulars: Boolean = false,
    @SerialName("updated_by") val updatedBy: String? = null,
    @SerialName("updated_at") @Contextual val updatedAt: kotlin.time.Instant? = null
)
