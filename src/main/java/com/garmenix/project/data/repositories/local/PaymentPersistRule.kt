/*
 * Decides whether an incoming payment may overwrite the stored one. It ranks statuses so that
 * settled payments outrank pending ones, which outrank failed or refunded ones. A lower-ranked
 * status gets through only with a strictly later update time.
 */
package com.garmenix.project.data.repositories.local

import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentStatus

/**
 * Shared payment status clobbering rule.
 */
object PaymentPersistRule {
    /**
     * COMPLETED and PARTIALLY_PAID tie at the top, so either may replace the other.
     */
    private fun statusPriority(status: PaymentStatus): Int = when (status) {
        PaymentStatus.COMPLETED,
        PaymentStatus.PARTIALLY_PAID -> 3
        PaymentStatus.PENDING -> 2
        PaymentStatus.FAILED,
        PaymentStatus.REFUNDED -> 1
    }

    fun shouldPersist(existing: PaymentDomain?, incoming: PaymentDomain): Boolean {
        if (existing == null) return true

        val incomingPriority = statusPriority(incoming.status)
        val existingPriority = statusPriority(existing.status)
        // Equal or higher rank always persists, even PENDING over an older PENDING.
        if (incomingPriority >= existingPriority) return true

        // A downgrade with no timestamp is rejected. A timestamped downgrade wins over an existing
        // record that has none.
        val incomingUpdatedAt = incoming.updatedAt ?: return false
        val existingUpdatedAt = existing.updatedAt ?: return true
        // COMPLETED at 1000 then FAILED at 1001 persists. Equal times are rejected.
        return incomingUpdatedAt.toEpochMilliseconds() > existingUpdatedAt.toEpochMilliseconds()
    }
}
