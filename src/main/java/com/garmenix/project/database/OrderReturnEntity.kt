/*
 * Describes one return recorded against an order as an immutable value, carrying refund, sync and
 * exchange details.
 */
package com.garmenix.project.database

/**
 * As a data class it compares by every field; copy() yields a changed record.
 */
data class OrderReturnEntity(
    val id: String,
    val businessId: String,
    val orderId: String,
    val returnedBy: String,
    val reason: String,
    val refundAmount: Double,
    val refundMethod: String,
    val refundReference: String?,
    val note: String?,
    val returnedAt: String,
    val is_synced: Long,
    val sync_error: String?,
    val outcome: String,
    val exchangeOrderId: String?,
    val exchangeCredit: Double,
    val approvalRequestId: String?,
)
