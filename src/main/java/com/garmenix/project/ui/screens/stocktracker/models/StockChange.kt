package com.garmenix.project.ui.screens.stocktracker.models

import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import kotlin.time.Instant

/**
 * One entry in the stock history. counts is false for pending, rejected and reverted rows. A null
 * change is read as 0, so it never sets removesStock.
 */
data class StockChange(
    val id: String,
    val productId: String,
    /** Snapshot of the item name at the time of the change. */
    val productName: String,
    val kind: StockChangeKind,
    /** Units gained (positive) or removed (negative). */
    val change: Double?,
    val before: Double?,
    val after: Double?,
    /** When it happened. */
    val at: Instant?,
    val byUserId: String,
    val decidedById: String?,
    val reason: String?,
    /** Approval status; null when there is nothing to decide. */
    val status: StockChangeStatus?,
    val requestId: String?,
    val update: ProductUpdateDomain?,
) {
    /** True when this row is a negative correction. */
    val removesStock: Boolean
        get() = kind == StockChangeKind.CORRECTION && (change ?: 0.0) < 0

    /** True when this row actually moved the quantity from old to new. */
    val counts: Boolean get() = status == null || status == StockChangeStatus.APPROVED
}
