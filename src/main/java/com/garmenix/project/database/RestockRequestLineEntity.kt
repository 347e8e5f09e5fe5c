/*
 * Holds one item of a restock request, linked to its parent request through requestId.
 */
package com.garmenix.project.database

/**
 * A null receivedQty can be told apart from a receivedQty of zero, and orderUnit and unitFactor
 * may also be absent.
 */
data class RestockRequestLineEntity(
    val id: String,
    val requestId: String,
    val businessId: String,
    val productId: String?,
    val isVariant: Long,
    val productName: String,
    val currentStockAtRequest: Double,
    val orderedQty: Double,
    val receivedQty: Double?,
    val receivingNote: String?,
    val is_synced: Long,
    val sync_error: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val orderUnit: String?,
    val unitFactor: Double?
)
