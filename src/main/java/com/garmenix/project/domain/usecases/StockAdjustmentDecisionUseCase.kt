/*
 * Defines the contract for applying an approve, reject or revert decision to a stock adjustment
 * request, with an optional note.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.utils.DataResult

interface StockAdjustmentDecisionUseCase {
    suspend fun decide(
        requestId: String,
        decision: StockAdjustmentDecision,
        decisionNote: String? = null
    ): DataResult<StockAdjustmentRequestDomain>
}
