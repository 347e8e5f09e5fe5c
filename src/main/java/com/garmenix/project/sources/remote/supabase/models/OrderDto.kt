/*
 * Serializable model of an order record, mapping snake_case keys to Kotlin properties through
 * SerialName.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Every property has a default, so a payload missing keys still decodes, with empty IDs, amount
 * 0.0, status ACTIVE, DINE_IN service and RETAIL tier. createdAt is Contextual, so the Json
 * instance must register a serializer for Instant in its SerializersModule.
 */
@Serializable
data class OrderDto(
    @SerialName("order_id") val orderId: String = "",
    @SerialName("business_id") val businessId: String = "",
    @SerialName("user_id") val userId: String = "",
    @SerialName("table_number") val tableNumber: Int? = null,
    @SerialName("customer_id") val customerId: String? = null,
    @SerialName("customer_name") val customerName: String? = null,
    @SerialName("linked_customer_id") val linkedCustomerId: String? = null,
    @SerialName("total_amount") val totalAmount: Double = 0.0,
    @SerialName("status") val status: OrderStatusDto = OrderStatusDto.ACTIVE,
    @SerialName("service_type") val serviceType: ServiceTypeDto = ServiceTypeDto.DINE_IN,
    @SerialName("price_tier") val priceTier: PriceTierDto = PriceTierDto.RETAIL,
    @SerialName("created_at") @Contextual val createdAt: kotlin.time.Instant? = null,
    @SerialName("updated_at") val updatedAt: Instant? = null
)
