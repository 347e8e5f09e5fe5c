package com.garmenix.project.database

/**
 * One inventory adjustment recorded for a product, optionally for one of its variants.
 */
data class ProductUpdateEntity(
    val id: String,
    val businessId: String,
    val productId: String,
    val userId: String,
    val name: String,
    val quantityChange: Double,
    val totalQuantity: Double,
    val updateTime: String?,
    val createdAt: String?,
    val updateType: String,
    val previousQuantity: Double?,
    val is_synced: Long,
    val sync_error: String?,
    val reason: String?,
    val variantId: String?,
    val variantLabel: String?,
    val unitCost: Double?
)
