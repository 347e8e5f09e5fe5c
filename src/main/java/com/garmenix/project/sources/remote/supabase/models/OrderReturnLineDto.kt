/*
 * Describes one returned order item as a serializable record, linking return, business, order,
 * item, product and optional variant with quantity, refund amount and disposition.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys, and variantId may be left out because it defaults to
 * null.
 */
@Serializable
data class OrderReturnLineDto(
    val id: String,
    @SerialName("return_id") val returnId: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("order_id") val orderId: String,
    @SerialName("order_item_id") val orderItemId: String,
    @SerialName("product_id") val productId: String,
    @SerialName("variant_id") val variantId: String? = null,
    val name: String,
    @Serializable(with = QuantitySerializer::class) val quantity: Double,
    @SerialName("refund_amount") val refundAmount: Double,
    val disposition: String
)
