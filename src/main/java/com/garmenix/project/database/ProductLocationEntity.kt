/*
 * Immutable record of a product's quantity held at one location, with optional minimum and maximum
 * stock.
 */
package com.garmenix.project.database

data class ProductLocationEntity(
    val id: String,
    val productId: String,
    val locationId: String,
    val businessId: String,
    val quantity: Long,
    val minStock: Long?,
    val maxStock: Long?,
    val createdAt: String,
    val updatedAt: String
)
