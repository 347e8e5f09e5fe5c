/*
 * Holds one business's return policy settings as an immutable value, with its sync status kept
 * alongside the policy options.
 */
package com.garmenix.project.database

/**
 * The flag-like fields are Long and productIds and approvalLimits are single Strings, so callers
 * convert them.
 */
data class ReturnPolicyEntity(
    val businessId: String,
    val mode: String,
    val productIds: String,
    val updatedBy: String?,
    val updatedAt: String?,
    val is_synced: Long,
    val sync_error: String?,
    val returnWindowDays: Long?,
    val exchangeMode: String,
    val leftoverMode: String,
    val creditHolder: String,
    val creditNeedsConnection: Long,
    val approvalMode: String,
    val approvalLimits: String,
    val managersCanApprove: Long
)
