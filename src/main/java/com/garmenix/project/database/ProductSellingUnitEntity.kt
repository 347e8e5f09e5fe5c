/*
 * Immutable record of a product's selling unit: its factor, price and sort order, plus Long-typed
 * default, active and sync fields.
 */
package com.garmenix.project.database

data class ProductSellingUnitEntity(
    val id: String,
    val businessId: String,
    val productId: String,
    val unit: String,
    val factor: Double,
    val price: Double,
    val isDefault: Long,
    val sortOrder: Long,
    val is_active: Long,
    val updatedAt: String?,
    val is_synced: Long,
    val sync_error: String?
)
