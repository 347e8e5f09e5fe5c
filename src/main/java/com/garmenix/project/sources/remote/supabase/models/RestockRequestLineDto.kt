/*
 * Describes one line of a restock request as a kotlinx-serializable record, binding each
 * snake_case key to a Kotlin property.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class RestockRequestLineDto(
    val id: String = "",
    @SerialName("request_id") val requestId: String = "",
    @SerialName("business_id") val businessId: String = "",
    @SerialName("product_id") val productId: String? = null,
    @SerialName("is_variant") val isVariant: Boolean = false,
    @SerialName("product_name") val productName: String = "",
    @SerialName("current_stock_at_request")
    @Serializable(with = QuantitySerializer::class) val currentStockAtRequest: Double = 0.0,
    @SerialName("ordered_qty")
    @Serializable(with = QuantitySerializer::class) val orderedQty: Double = 0.0,
    @SerialName("received_qty")
    @Serializable(with = QuantitySerializer::class) val receivedQty: Double? = null,
    @SerialName("receiving_note") val receivingNote: String? = null,
    @SerialName("created_at") @Contextual val createdAt: Instant? = null,
    @SerialName("updated_at") val updatedAt: Instant? = null,
    @SerialName("order_unit") val orderUnit: String? = null,
    @SerialName("unit_factor") val unitFactor: Double? = null,
)
