/*
 * Sorts stock adjustment requests newest first by swapping the compared arguments.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.sources.remote.supabase.models.inventory.StockAdjustmentRequestDto
import kotlin.comparisons.compareValues

private class RequestedAtDescendingComparator : Comparator<StockAdjustmentRequestDto> {
    /**
     * compareValues ranks null lowest, so with the swap null requestedAt values sort last.
     */
    override fun compare(a: StockAdjustmentRequestDto, b: StockAdjustmentRequestDto): Int =
        compareValues(b.requestedAt, a.requestedAt)
}
