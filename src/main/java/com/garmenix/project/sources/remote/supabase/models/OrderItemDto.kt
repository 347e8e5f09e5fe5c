/*
 * Describes one order line as exchanged with the remote database, mapping each snake_case column
 * to a Kotlin property. Both quantity fields decode through QuantitySerializer. createdAt is
 * @Contextual, so its serializer is looked up in the Json instance's SerializersModule at runtime,
 * while updatedAt uses its statically resolved serializer.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key absent from the payload decodes to that default, such as
 * an empty string, 0.0, false, null or an empty list. An explicit JSON null on a non-nullable
 * field like price fails decoding unless the Json instance coerces input values.
 */
@Serializable
data class OrderItemDto(
    @SerialName("business_id") val businessId: String = "",
    @SerialName("id") val id: String = "",
    @SerialName("order_id") val orderId: String = "",
    @SerialName("product_item_id") val productItemId: String = "",
    @SerialName("inventory_id") val inventoryId: String? = null,
    @SerialName("name") val name: String = "",
    @SerialName("quantity") @Serializable(with = QuantitySerializer::class) val quantity: Double = 0.0,
    @SerialName("price") val price: Double = 0.0,
    @SerialName("total_price") val totalPrice: Double = 0.0,
    @SerialName("cost_price") val costPrice: Double = 0.0,
    @SerialName("total_cost") val totalCost: Double = 0.0,
    @SerialName("reference_price") val referencePrice: Double? = null,
    @SerialName("created_at") @Contextual val createdAt: Instant? = null,
    @SerialName("updated_at") val updatedAt: Instant? = null,
    @SerialName("is_processed") val isProcessed: Boolean = false,
    @SerialName("processed_quantity") @Serializable(with = QuantitySerializer::class) val processedQuantity: Double = 0.0,
    @SerialName("applied_discounts") val appliedDiscounts: List<DiscountDto> = emptyList(),
    @SerialName("unit_quantity") val unitQuantity: Double? = null,
    @SerialName("variant_id") val variantId: String? = null,
    @SerialName("discount_bucket_id") val discountBucketId: String? = null,
    @SerialName("attached_to_item_id") val attachedToItemId: String? = null,
    @SerialName("unit") val unit: String? = null,
    @SerialName("sold_unit") val soldUnit: String? = null,
    @SerialName("unit_factor") val unitFactor: Double? = null
)
