/*
 * Holds one stock adjustment request as an immutable value: the item, the quantities, who
 * requested and approved it, its status and timestamps, and its sync state.
 */
package com.garmenix.project.database

/**
 * deltaQuantity is stored as given; nothing here derives it from previousQuantity and
 * requestedQuantity.
 */
data class StockAdjustmentRequestEntity(
    val id: String,
    val businessId: String,
    val itemId: String,
    val itemName: String,
    val itemType: String,
    val requestedBy: String,
    val approvedBy: String?,
    val previousQuantity: Double,
    val requestedQuantity: Double,
    val deltaQuantity: Double,
    val reason: String,
    val status: String,
    val decisionNote: String?,
    val requestedAt: String?,
    val approvedAt: String?,
    val rejectedAt: String?,
    val revertedAt: String?,
    val is_synced: Long,
    val sync_error: String?
)
