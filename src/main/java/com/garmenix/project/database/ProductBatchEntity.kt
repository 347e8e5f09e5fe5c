/*
 * Holds one stored product batch: quantities, costs, timestamps, optional lot and expiry, and sync
 * status with error text.
 */
package com.garmenix.project.database

/**
 * Nothing here derives or checks quantities or costs, so totalCost and remainingQuantity stay as
 * callers pass them.
 */
data class ProductBatchEntity(
    val batchId: String,
    val businessId: String,
    val productId: String,
    val batchNumber: Long,
    val originalQuantity: Double,
    val remainingQuantity: Double,
    val unitCost: Double,
    val totalCost: Double,
    val createdAt: String,
    val updateAt: String,
    val lotNumber: String?,
    val expiresAt: String?,
    val is_synced: Long,
    val sync_error: String?,
)
