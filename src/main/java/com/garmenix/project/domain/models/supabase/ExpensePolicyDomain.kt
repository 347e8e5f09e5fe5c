/*
 * Holds one business's expense approval limit and applies it to amounts.
 */
package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant

data class ExpensePolicyDomain(
    val businessId: String = "",
    val approvalLimit: Double? = null,
    val updatedBy: String? = null,
    val updatedAt: Instant? = null,
) {
    /** Whether an expense of [amount] needs approval */
    fun needsApproval(amount: Double, isOwner: Boolean): Boolean =
        !isOwner && approvalLimit != null && approvalLimit > 0 && amount > approvalLimit
}
