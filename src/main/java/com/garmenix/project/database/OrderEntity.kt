/*
 * Immutable record of one order with its amount, service details, customer links and sync and
 * deletion markers.
 */
package com.garmenix.project.database

/**
 * is_synced and is_deleted are Long flags, and nullable fields such as tableNumber and deleted_at
 * may be absent.
 */
data class OrderEntity(
    val orderId: String,
    val businessId: String,
    val userId: String,
    val tableNumber: Long?,
    val customerId: String?,
    val customerName: String?,
    val totalAmount: Double,
    val status: String,
    val serviceType: String,
    val priceTier: String,
    val is_synced: Long,
    val sync_error: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val is_deleted: Long,
    val deleted_at: String?,
    val linkedCustomerId: String?,
)
