/*
 * Holds one variant of a product as a kotlinx-serializable value, with attributes, stock and
 * optional prices; every field has a default, so decoding tolerates absent keys.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

/**
 * Unset prices stay null rather than 0.0, so they remain distinct from a zero price.
 */
@Serializable
data class ProductVariantDomain(
    val id: String = "",
    val parentProductId: String = "",
    val businessId: String = "",
    val attributes: Map<String, String> = emptyMap(),
    val currentStock: Double = 0.0,
    val buyingPrice: Double? = null,
    val sellingPrice: Double? = null,
    val wholesalePrice: Double? = null,
    val resellerPrice: Double? = null,
    val barcode: String? = null,
    val sku: String? = null,
    val isActive: Boolean = true,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
