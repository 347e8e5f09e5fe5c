/*
 * Holds one return-approval request as a serializable record, with each snake_case key tied to a
 * Kotlin property. The record holds the order and the person who asked for the return, the
 * decision and who made it, the refund terms, the requested and approved lines, the block
 * settings, and timestamps kept as plain strings.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any of the six keys without a default is missing: id, business_id, order_id,
 * requested_by, block_kind and requested_at. Any other key may be absent and then takes its
 * default. A payload with no status, outcome, refund_amount or refund_method decodes as PENDING,
 * REFUND, 0.0 and CASH. A missing approved_lines stays null, not an empty list.
 */
@Serializable
data class ReturnApprovalRequestDto(
    @SerialName("id") val id: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("order_id") val orderId: String,
    @SerialName("requested_by") val requestedBy: String,
    @SerialName("decided_by") val decidedBy: String? = null,
    @SerialName("status") val status: String = "PENDING",
    @SerialName("outcome") val outcome: String = "REFUND",
    @SerialName("refund_amount") val refundAmount: Double = 0.0,
    @SerialName("refund_method") val refundMethod: String = "CASH",
    @SerialName("reason") val reason: String = "",
    @SerialName("note") val note: String? = null,
    @SerialName("requested_lines") val requestedLines: List<ReturnApprovalLineDto> = emptyList(),
    @SerialName("approved_lines") val approvedLines: List<ReturnApprovalLineDto>? = null,
    @SerialName("block_kind") val blockKind: String,
    @SerialName("block_mode") val blockMode: String? = null,
    @SerialName("block_limit") val blockLimit: Double? = null,
    @SerialName("block_window_days") val blockWindowDays: Int? = null,
    @SerialName("owner_only") val ownerOnly: Boolean = true,
    @SerialName("decision_note") val decisionNote: String? = null,
    @SerialName("sold_at") val soldAt: String? = null,
    @SerialName("requested_at") val requestedAt: String,
    @SerialName("decided_at") val decidedAt: String? = null,
    @SerialName("completed_return_id") val completedReturnId: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
)
