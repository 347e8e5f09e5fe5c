/*
 * Serializable record for one storage location; every property has a default, so input that lacks
 * a key still decodes.
 */
package com.garmenix.project.business.supermarket.data.dto

import kotlinx.serialization.Serializable

/**
 * Only capacity is nullable and defaults to null, while current_load defaults to 0 and is_active
 * to true.
 */
@Serializable
data class StorageLocationDto(
    val id: String = "",
    val business_id: String = "",
    val name: String = "",
    val code: String = "",
    val type: String = "",
    val capacity: Int? = null,
    val current_load: Int = 0,
    val parent_location: String = "",
    val description: String = "",
    val is_active: Boolean = true,
    val created_at: String = "",
    val updated_at: String = ""
)
