/*
 * Maps one variant attribute type record for a business, with its snake_case keys bound through
 * @SerialName.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode; valuesJson stays an undecoded JSON array string, an empty array
 * by default.
 */
@Serializable
data class VariantAttributeTypeDto(
    val id: String = "",
    @SerialName("business_id")
    val businessId: String = "",
    val name: String = "",
    @SerialName("values_json")
    val valuesJson: String = "[]",
    @SerialName("selector_order")
    val selectorOrder: Int = 0,
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("updated_at")
    val updatedAt: String? = null
)
