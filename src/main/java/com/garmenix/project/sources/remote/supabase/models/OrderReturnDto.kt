package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Order Returns ────────────────────────────────────────────────────

@Serializable
data class OrderReturnDto(
    val id: String,
    @SerialName("business_id")  val businessId: String,
    @SerialName("order_id")     val orderId: String,
    @SerialName("returned_by")  val returnedBy: String,
    val reason: String,
    @SerialName("refund_amount") val refundAmount: Double,
    @SerialName("refund_method") val refundMethod: String,
    @SerialName("refund_reference") val refundReference: String? = null,
    val note: String? = null,
    @SerialName("returned_at")  val returnedAt: String,
    val outcome: String = "REFUND",
    @SerialName("exchange_order_id") val exchangeOrderId: String? = null,
    @SerialName("exchange_credit")   val exchangeCredit: Double   = 0.0,
    @SerialName("approval_request_id") val approvalRequestId: String? = null

)
