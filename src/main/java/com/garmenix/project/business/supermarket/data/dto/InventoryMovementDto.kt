/*
 * Carries one inventory movement record for kotlinx serialization; every field has a default, so
 * input lacking a key still decodes.
 */
package com.garmenix.project.business.supermarket.data.dto

import kotlinx.serialization.Serializable

/**
 * Property names double as the serialized keys, so they stay in snake_case.
 */
@Serializable
data class InventoryMovementDto(
    val id: String = "",
    val business_id: String = "",
    val product_id: String = "",
    val product_name: String = "",
    val movement_type: String = "",
    val quantity: Int = 0,
    val from_location: String = "",
    val to_location: String = "",
    val reason: String = "",
    val reference: String = "",
    val user_id: String = "",
    val user_name: String = "",
    val cost_price: Double? = null,
    val timestamp: String = "",
    val notes: String = ""
)
