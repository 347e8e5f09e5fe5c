/*
 * Holds one product variant as a serializable record, mapping the snake_case JSON keys onto Kotlin
 * properties and decoding the stock quantity through QuantitySerializer.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import com.garmenix.project.sources.remote.supabase.models.QuantitySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to it. Missing prices, barcode and sku
 * become null, stock becomes 0.0, isActive becomes 1, and attributesJson stays as raw JSON text
 * defaulting to "{}".
 */
@Serializable
data class ProductVariantDto(
    val id: String = "",
    @SerialName("parent_product_id") val parentProductId: String = "",
    @SerialName("business_id") val businessId: String = "",
    @SerialName("attributes_json") val attributesJson: String = "{}",
    @SerialName("current_stock") @Serializable(with = QuantitySerializer::class) val currentStock: Double = 0.0,
    @SerialName("buying_price") val buyingPrice: Double? = null,
    @SerialName("selling_price") val sellingPrice: Double? = null,
    @SerialName("wholesale_price") val wholesalePrice: Double? = null,
    @SerialName("reseller_price") val resellerPrice: Double? = null,
    val barcode: String? = null,
    val sku: String? = null,
    @SerialName("is_active") val isActive: Int = 1,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null
)
