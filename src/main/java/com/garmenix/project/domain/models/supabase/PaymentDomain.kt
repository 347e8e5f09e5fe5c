/*
 * Holds one payment record for an order within a business, with whole-number amounts, an enum
 * method and status, and nested transaction details.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional; for example,
 * a payload without status decodes as PENDING.
 */
@Serializable
data class PaymentDomain(
    val paymentId: String = "",
    val orderId: String = "",
    val businessId: String = "",
    val totalAmount: Int = 0,
    val paidAmount: Int = 0,
    val change: Int = 0,
    val remainingAmount: Int = 0,
    val method: PaymentMethod = PaymentMethod.CASH,
    val rawMethod: String? = null,
    val status: PaymentStatus = PaymentStatus.PENDING,
    val transactionDetails: TransactionDetails = TransactionDetails(),
    val refundedAmount: Int = 0,
    val idempotencyKey: String? = null,
    @Contextual val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
)
