/*
 * Immutable record linking a product to a supplier within a business, with nullable purchase
 * history, lead time and minimum order, plus a Long-typed preferred field.
 */
package com.garmenix.project.database

data class ProductSupplierEntity(
    val id: String,
    val productId: String,
    val supplierId: String,
    val businessId: String,
    val supplierProductCode: String?,
    val lastPurchasePrice: Double?,
    val lastPurchaseDate: String?,  // nullable
    val leadTimeDays: Long?,
    val minimumOrderQuantity: Long?,
    val isPreferred: Long,
    val createdAt: String,
    val updatedAt: String
)
