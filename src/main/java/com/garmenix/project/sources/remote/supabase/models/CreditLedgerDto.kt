package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Supabase DTO for a credit ledger entry.
 */
@Serializable
data class CreditLedgerDto(
    @SerialName("id") val id: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("kind") val kind: String,
    @SerialName("amount") val amount: Double,
    @SerialName("created_by") val createdBy: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("customer_id") val customerId: String? = null,
    @SerialName("voucher_code") val voucherCode: String? = null,
    @SerialName("return_id") val returnId: String? = null,
    @SerialName("order_id") val orderId: String? = null,
    @SerialName("customer_phone") val customerPhone: String? = null,
    @SerialName("customer_name") val customerName: String? = null,
    @SerialName("refund_method") val refundMethod: String? = null,
)
