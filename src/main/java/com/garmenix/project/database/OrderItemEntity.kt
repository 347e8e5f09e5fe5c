/*
 * Holds one order line as a plain value, with quantity, price and cost figures beside sync and
 * processing state; the data class derives equality, hashing and copy from every field.
 */
package com.garmenix.project.database

/**
 * totalPrice and totalCost are stored fields rather than derived from quantity, and is_synced and
 * isProcessed are Long, not Boolean.
 */
data class OrderItemEntity(
    val id: String,
    val businessId: String,
    val orderId: String,
    val productItemId: String,
    val inventoryId: String?,
    val name: String,
    val quantity: Double,
    val price: Double,
    val totalPrice: Double,
    val costPrice: Double,
    val totalCost: Double,
    val referencePrice: Double?,
    val is_synced: Long,
    val sync_error: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val isProcessed: Long,
    val processedQuantity: Double,
    val unitQuantity: Double?,
    val variantId: String?,
    val discountBucketId: String?,
    val attachedToItemId: String?,
    val unit: String?,
    val soldUnit: String?,
    val unitFactor: Double?
)
