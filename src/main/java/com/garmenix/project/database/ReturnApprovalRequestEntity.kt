package com.garmenix.project.database

/**
 * A staff return request and the decision taken on it.
 *
 * [requestedLines] holds the lines as submitted; [approvedLines] holds the
 * approver's selection, or null when none was recorded.
 */
data class ReturnApprovalRequestEntity(
    val id: String,
    val businessId: String,
    val orderId: String,
    val requestedBy: String,
    val decidedBy: String?,
    val status: String,
    val outcome: String,
    val refundAmount: Double,
    val refundMethod: String,
    val reason: String,
    val note: String?,
    val requestedLines: String,
    val approvedLines: String?,
    val blockKind: String,
    val blockMode: String?,
    val blockLimit: Double?,
    val blockWindowDays: Long?,
    val ownerOnly: Long,
    val decisionNote: String?,
    val soldAt: String?,
    val requestedAt: String,
    val decidedAt: String?,
    /** Id of the return that completed this request, if any. */
    val completedReturnId: String?,
    val completedAt: String?,
    val is_synced: Long,
    val sync_error: String?
)
