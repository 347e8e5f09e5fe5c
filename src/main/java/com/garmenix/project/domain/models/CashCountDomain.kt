package com.garmenix.project.domain.models

import kotlin.time.Instant

/**
 * A cash count for a business: the counted total, the expected total at the
 * time of the count, and an optional per-denomination breakdown.
 *
 * A count is voided when `voidedAt` is set.
 */
data class CashCountDomain(
    val id: String,
    val businessId: String,
    val kind: CashCountKind,
    val countedAmount: Double,
    val expectedAmount: Double,
    val note: String? = null,
    val denominations: Map<Int, Int> = emptyMap(),
    val countedBy: String,
    val deviceId: String? = null,
    val countedAt: Instant,
    val voidedAt: Instant? = null,
    val voidedBy: String? = null,
    val updatedAt: Instant? = null
) {
    /**
     * Voided state depends only on voidedAt. A count with voidedBy set but no voidedAt still reads
     * as not voided.
     */
    val isVoided: Boolean get() = voidedAt != null
}
