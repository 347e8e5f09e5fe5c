/*
 * Maps one JSON object with snake_case keys to and from Kotlin properties through
 * kotlinx.serialization.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing variant_id or is_service keys decode to their defaults, null and false; quantity goes
 * through QuantitySerializer instead of the built-in Double serializer.
 */
@Serializable
data class ReturnApprovalLineDto(
    @SerialName("order_item_id") val orderItemId: String,
    @SerialName("product_id") val productId: String,
    @SerialName("variant_id") val variantId: String? = null,
    @SerialName("name") val name: String,
    @SerialName("quantity")
    @Serializable(with = QuantitySerializer::class)
    val quantity: Double,
    @SerialName("value") val value: Double,
    @SerialName("disposition") val disposition: String,
    @SerialName("is_service") val isService: Boolean = false
)
