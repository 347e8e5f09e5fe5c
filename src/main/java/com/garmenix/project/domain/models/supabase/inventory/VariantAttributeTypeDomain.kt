/*
 * Serializable value type for a variant attribute, holding a name, a list of values and a
 * selectorOrder integer, tied to a businessId.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding accepts missing fields, and absent timestamps
 * stay null.
 */
@Serializable
data class VariantAttributeTypeDomain(
    val id: String = "",
    val businessId: String = "",
    val name: String = "",
    val values: List<String> = emptyList(),
    val selectorOrder: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
