package com.garmenix.project.database

/**
 * One purchasable variant of a parent product, with its own stock, prices and codes.
 */
data class ProductVariantEntity(
    val id: String,
    val parentProductId: String,
    val businessId: String,
    val attributesJson: String,
    val currentStock: Double,
    val buyingPrice: Double?,
    val sellingPrice: Double?,
    val wholesalePrice: Double?,
    val resellerPrice: Double?,
    val barcode: String?,
    val sku: String?,
    val isActive: Long,
    val createdAt: String?,
    val updatedAt: String?,
    val is_synced: Long,
    val sync_error: String?
)
