/*
 * Holds one selling unit of a product with its factor and price. By default a new row is active,
 * not the default unit, sorted at 0 and marked synced.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlin.time.Instant

data class ProductSellingUnitDomain(
    val id: String,
    val businessId: String,
    val productId: String,
    val unit: String,
    val factor: Double,
    val price: Double,
    val isDefault: Boolean = false,
    val sortOrder: Int = 0,
    val isActive: Boolean = true,
    val updatedAt: Instant? = null,
    val isSynced: Boolean = true
)
