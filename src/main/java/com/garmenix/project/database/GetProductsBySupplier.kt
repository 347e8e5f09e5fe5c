/*
 * Holds one product record together with supplier purchasing details, such as supplier product
 * code, last purchase price and date, lead time and minimum order quantity, as an immutable value
 * with no behaviour of its own.
 */
package com.garmenix.project.database

/**
 * Flags such as isService, hasVariants and is_synced are typed as Long rather than Boolean, so
 * callers compare numbers. Nullable fields may be absent, and data-class equality compares every
 * field.
 */
data class GetProductsBySupplier (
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
    val is_synced: Long,
    val sync_error: String?,
    val is_active: Long,
    val unit_locked: Long,
    val stock_alerts_muted: Long,
    val supplierProductCode: String?,
    val lastPurchasePrice: Double?,
    val lastPurchaseDate: String?,
    val leadTimeDays: Long?,
    val minimumOrderQuantity: Long?
)
