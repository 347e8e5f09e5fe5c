/*
 * Carries one payment as immutable values: amounts are Long, and is_synced, sync_error and
 * sync_abandoned travel with it.
 */
package com.garmenix.project.database

/**
 * Being a data class, it compares by value, and updates go through copy.
 */
data class PaymentEntity(
    val paymentId: String,
    val orderId: String,
    val businessId: String,
    val totalAmount: Long,
    val paidAmount: Long,
    val change: Long,
    val remainingAmount: Long,
    val method: String,
    val status: String,
    val referenceNumber: String?,
    val accountNumber: String?,
    val receiptNumber: String?,
    val notes: String?,
    val refundedAmount: Long,
    val idempotencyKey: String?,
    val is_synced: Long,
    val sync_error: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val sync_abandoned: Long
)
