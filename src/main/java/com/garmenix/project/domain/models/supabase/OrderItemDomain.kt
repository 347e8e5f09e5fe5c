/*
 * Holds one order line as a serializable value, linking it to its business, order and product
 * item, with optional inventory, variant, discount-bucket and parent-item links, plus quantity,
 * price, cost, unit and processing figures.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Every property has a default, so decoding accepts input that omits any of them; quantity is the
 * only var, and createdAt needs a contextual Instant serializer registered in the format.
 */
@Serializable
data class OrderItemDomain(
    val businessId: String = "",

    val id: String = "",

    val orderId: String = "",

    val productItemId: String = "",

    val inventoryId: String? = null,

    val name: String = "",

    var quantity: Double = 0.0,

    val price: Double = 0.0,

    val totalPrice: Double = 0.0,

    val costPrice: Double = 0.0,

    val totalCost: Double = 0.0,

    val referencePrice: Double? = null,

    @Contextual
    val createdAt: Instant? = null,

    val updatedAt: Instant? = null,

    val isProcessed: Boolean = false,

    val processedQuantity: Double = 0.0,

    val unitQuantity: Double? = null,

    val variantId: String? = null,

    val discountBucketId: String? = null,

    val attachedToItemId: String? = null,

    val unit: String? = null,

    val soldUnit: String? = null,

    val unitFactor: Double? = null
)
