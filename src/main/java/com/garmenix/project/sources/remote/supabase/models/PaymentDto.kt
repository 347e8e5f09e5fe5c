/*
 * Maps one payment record between snake_case JSON keys and Kotlin properties via
 * kotlinx.serialization. Every property has a default, so absent keys decode to zero amounts, the
 * "CASH" method, PENDING status or null.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentDto(
    @SerialName("payment_id") val paymentId: String = "",
    @SerialName("order_id") val orderId: String = "",
    @SerialName("business_id") val businessId: String = "",
    @SerialName("total_amount") val totalAmount: Int = 0,
    @SerialName("paid_amount") val paidAmount: Int = 0,
    @SerialName("change_amount") val change: Int = 0,
    @SerialName("remaining_amount") val remainingAmount: Int = 0,
    val method: String = "CASH",
    val status: PaymentStatusDto = PaymentStatusDto.PENDING,
    @SerialName("reference_number") val referenceNumber: String? = null,
    @SerialName("account_number") val accountNumber: String? = null,
    @SerialName("receipt_number") val receiptNumber: String? = null,
    val notes: String? = null,
    @SerialName("refunded_amount") val refundedAmount: Int = 0,
    @SerialName("created_at") @Contextual val createdAt: Instant? = null,
    @SerialName("updated_at") val updatedAt: Instant? = null
)
