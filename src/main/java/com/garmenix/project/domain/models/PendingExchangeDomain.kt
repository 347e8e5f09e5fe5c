package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.PaymentMethod
import kotlin.time.Instant

// Persisted state of an exchange started from a return, holding the return draft and its credit.
data class PendingExchangeDomain(
    val orderId: String,
    val businessId: String,
    val sourceOrderId: String,
    val returnDraft: OrderReturnDomain,
    val credit: Double,
    val createdAt: Instant,
    val leftoverChoice: LeftoverMode? = null, // null until a leftover mode is chosen
    val refundMethod: PaymentMethod = PaymentMethod.CASH,
    val customerPhone: String? = null,
    val customerName: String? = null,
    val returnRecorded: Boolean = false, // true once the return has been recorded
)
