/*
 * Holds one flat record that pairs product-style columns with a location-level quantity, optional
 * minimum and maximum stock, and a location name; as a Kotlin data class it gets value-based
 * equals, hashCode, copy and component functions.
 */
package com.garmenix.project.database

/**
 * All fields are read-only; flags such as isService and is_active are typed Long, not Boolean, and
 * quantity is a Long while currentStock is a Double, so callers must compare and convert them
 * accordingly.
 */
data class GetLowStockByLocation(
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
    val pendingImagePath: String?,
    val isRawMaterial: Long,
    val isExpense: Long,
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
    val hasVariants: Long,
    val isFavorite: Long,
    val `is_synced`: Long,
    val sync_error: String?,
    val is_active: Long,
    val unit_locked: Long,
    val stock_alerts_muted: Long,
    val quantity: Long,
    val minStock: Long?,
    val maxStock: Long?,
    val locationName: String
)
