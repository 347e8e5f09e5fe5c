package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the product_batches table (a received lot of a product).
 */
@Serializable
data class ProductBatchDto(
    @SerialName("batch_id") val batchId: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("product_id") val productId: String,
    @SerialName("batch_number") val batchNumber: Int = 0,
    @SerialName("original_quantity") val originalQuantity: Double = 0.0,
    @SerialName("remaining_quantity") val remainingQuantity: Double = 0.0,
    @SerialName("unit_cost") val unitCost: Double = 0.0,
    @SerialName("total_cost") val totalCost: Double = 0.0,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
    @SerialName("lot_number") val lotNumber: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
