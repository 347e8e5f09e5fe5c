package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the product_updates table (a stock change log entry); timestamps are ISO-8601
 * strings, empty when unknown.
 */
@Serializable
data class ProductUpdateDto(
    @SerialName("id") val id: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("product_id") val productId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("updated_by") val updatedBy: String? = null,
    @SerialName("name") val name: String = "",
    @SerialName("quantity_change") val quantityChange: Double = 0.0,
    @SerialName("previous_quantity") val previousQuantity: Double? = null,
    @SerialName("new_quantity") val newQuantity: Double? = null,
    @SerialName("update_type") val updateType: UpdateTypeDto = UpdateTypeDto.QUANTITY_UPDATED,
    @SerialName("reason") val reason: String? = null,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
    @SerialName("variant_id") val variantId: String? = null,
    @SerialName("variant_label") val variantLabel: String? = null,
    @SerialName("unit_cost") val unitCost: Double? = null,
)
