/*
 * Holds a business's optional expense approval limit, who last changed it and when, and its sync
 * state.
 */
package com.garmenix.project.database

data class ExpensePolicyEntity(
    val businessId: String,
    val approvalLimit: Double?,
    val updatedBy: String?,
    val updatedAt: String?,
    val is_synced: Long,
    val sync_error: String?
)
