package com.garmenix.project.database

/**
 * One product row as stored in SQLite. Flag fields such as isService, is_synced and is_active are
 * Long, not Boolean, so callers compare against 0 or 1. reorderLevel is a String and must be
 * parsed before numeric use.
 */
data class ProductEntity(
    val id: String,
    val businessId: String,
    val name: String,
    val currentStock: Double,
    val buyingPrice: Double,
    val sellingPrice: Double,
    val resellerPrice: Double?,
    val wholesalePrice: Double?,
    val description: String,
    val categoryId: String?,
    val lastUpdated: String?,
    val createdAt: String?,
    val image: String?,

    /**
     * Local file path for a product image that was chosen but not yet uploaded.
     */
    val pendingImagePath: String?,
    val isRawMaterial: Long, // SQLite stores Boolean as 0 or 1
    val isExpense: Long, // SQLite stores Boolean as 0 or 1
    val isService: Long,
    val servicePricingType: String,
    val serviceMinimumPrice: Double?,
    val icon: String?,
    val unit: String?,
    val reorderLevel: String,
    val costingMethod: String,
    val barcode: String?,
    val supplierId: String?,
    val expiresIn: String?,
    val expiryDate: String?,
    val locationId: String?,
    val packSize: Long?,
    val currentLotNumber: String?,
    val hasVariants: Long, // SQLite stores Boolean as 0 or 1
    val isFavorite: Long, // SQLite stores Boolean as 0 or 1
    val is_synced: Long,
    val sync_error: String?,
    val is_active: Long,
    val unit_locked: Long,
    val stock_alerts_muted: Long
)
