/*
 * Immutable record whose equality, hashCode and copy cover every field, so two instances differing
 * only in lastPurchaseDate are unequal.
 */
package com.garmenix.project.database

/**
 * The last five fields are all nullable, and flag-like fields such as isActive and is_deleted are
 * Long rather than Boolean.
 */
data class GetPreferredSupplierForProduct(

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

    val minimumOrderQuantity: Long?

)
