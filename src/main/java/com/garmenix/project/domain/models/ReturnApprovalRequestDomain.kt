package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.PaymentMethod
import kotlin.time.Instant

/**
 * A return request that needs an approval decision.
 *
 *  - [lines] / [approvedLines]: the full request snapshot and, once approved,
 *    owner-adjusted quantities.
 */
data class ReturnApprovalRequestDomain(
    val id: String,
    val businessId: String,
    val orderId: String,

    val requestedBy: String,
    val decidedBy: String? = null,

    val status: ReturnApprovalStatus = ReturnApprovalStatus.PENDING,
    val outcome: ReturnOutcome = ReturnOutcome.REFUND,
    val refundAmount: Double,
    val refundMethod: PaymentMethod = PaymentMethod.CASH,
    val reason: String,
    val note: String? = null,

    val lines: List<ReturnApprovalLineDomain>,
    val approvedLines: List<ReturnApprovalLineDomain>? = null,
    val block: ReturnApprovalBlock,
    val decisionNote: String? = null,

    val soldAt: Instant? = null,
    val requestedAt: Instant,
    val decidedAt: Instant? = null,

    val completedReturnId: String? = null,
    val completedAt: Instant? = null,

    // Local sync flags
    val isSynced: Boolean = false,
    val syncError: String? = null,
) {
    /** The quantities to actually return — the owner-adjusted set when
     *  approved, otherwise the snapshot the cashier requested. */
    val linesToReturn: List<ReturnApprovalLineDomain> get() = approvedLines ?: lines

    /** Total units across the requested lines. */
    val itemCount: Double get() = lines.sumOf { it.quantity }
}
