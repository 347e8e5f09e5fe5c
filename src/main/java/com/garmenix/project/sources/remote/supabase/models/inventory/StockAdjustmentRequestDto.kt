package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the stock_adjustment_requests table; timestamps are ISO-8601 strings.
 */
@Serializable
data class StockAdjustmentRequestDto(
    @SerialName("id") val id: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("item_id") val itemId: String,
    @SerialName("item_name") val itemName: String,
    @SerialName("item_type") val itemType: StockAdjustmentItemTypeDto = StockAdjustmentItemTypeDto.PRODUCT,
    @SerialName("requested_by") val requestedBy: String,
    @SerialName("approved_by") val approvedBy: String? = null,
    @SerialName("previous_quantity") val previousQuantity: Double,
    @SerialName("requested_quantity") val requestedQuantity: Double,
    @SerialName("delta_quantity") val deltaQuantity: Double,
    @SerialName("reason") val reason: String,
    @SerialName("status") val status: StockAdjustmentStatusDto = StockAdjustmentStatusDto.PENDING,
    @SerialName("decision_note") val decisionNote: String? = null,
    @SerialName("requested_at") val requestedAt: String? = null,
    @SerialName("approved_at") val approvedAt: String? = null,
    @SerialName("rejected_at") val rejectedAt: String? = null,
    @SerialName("reverted_at") val revertedAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
