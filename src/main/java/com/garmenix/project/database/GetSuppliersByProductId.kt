/*
 * Holds one supplier record together with per-product purchasing details, as an immutable value
 * with no behavior of its own.
 */
package com.garmenix.project.database

/**
 * Flags such as isActive, is_synced, is_deleted and isPreferred are Long rather than Boolean, and
 * the product-specific fields other than isPreferred may be null.
 */
data class GetSuppliersByProductId (
    val id: String,
    val businessId: String,
    val name: String,
    val contactPerson: String,
    val email: String,
    val phone: String,
    val address: String,
    val taxId: String,
    val paymentTerms: Long,
    val rating: Double?,
    val isActive: Long,
    val notes: String,
    val createdAt: String,
    val updatedAt: String,
    val is_synced: Long,
    val sync_error: String?,
    val is_deleted: Long,
    val deleted_at: String?,
    val supplierProductCode: String?,
    val lastPurchasePrice: Double?,
    val lastPurchaseDate: String?,
    val leadTimeDays: Long?,
    val minimumOrderQuantity: Long?,
    val isPreferred: Long
)
