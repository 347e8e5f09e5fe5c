package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * One row of the product_selling_units table: a unit a product is sold in (e.g. a crate of 24)
 * with its factor to the base unit and its price.
 */
@Serializable
data class ProductSellingUnitDto(
    @SerialName("id") val id: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("product_id") val productId: String,
    @SerialName("unit") val unit: String,
    @SerialName("factor") val factor: Double,
    @SerialName("price") val price: Double,
    @SerialName("is_default") val isDefault: Boolean = false,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("updated_at") val updatedAt: Instant? = null,
)
