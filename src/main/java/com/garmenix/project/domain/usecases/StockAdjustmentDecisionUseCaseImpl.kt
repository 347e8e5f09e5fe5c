/*
 * Applies an approver's decision to a stock adjustment request through the product repository and,
 * when that succeeds, saves the returned request to the local store. The acting operator id is
 * read first, and the decision then picks one of three repository calls, all given the same
 * arguments. A failed result is returned unchanged and nothing is written locally.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.first

class StockAdjustmentDecisionUseCaseImpl(
    private val productRepository: ProductRepository,
    private val stockAdjustmentRequestLocal: StockAdjustmentRequestLocalRepository,
    private val preferenceRepository: PreferenceRepository
) : StockAdjustmentDecisionUseCase {
    override suspend fun decide(
        requestId: String,
        decision: StockAdjustmentDecision,
        decisionNote: String?
    ): DataResult<StockAdjustmentRequestDomain> {
        // orEmpty turns a null preference into an empty string so ifBlank can fall back to the
        // user id; only the first value of each flow is read, so later preference changes do not
        // affect this call.
        val operatorId = preferenceRepository.readActiveOperatorId().first().orEmpty()
            .ifBlank { preferenceRepository.readUserId().first().orEmpty() }
        val result = when (decision) {
            StockAdjustmentDecision.APPROVE -> {
                productRepository.approveStockAdjustment(
                    requestId = requestId,
                    approverId = operatorId,
                    decisionNote = decisionNote
                )
            }

            StockAdjustmentDecision.REJECT -> {
                productRepository.rejectStockAdjustment(
                    requestId = requestId,
                    approverId = operatorId,
                    decisionNote = decisionNote
                )
            }

            StockAdjustmentDecision.REVERT -> {
                productRepository.revertStockAdjustment(
                    requestId = requestId,
                    approverId = operatorId,
                    decisionNote = decisionNote
                )
            }
        }
        // Only a success carries the updated request, so only then is the local copy saved; an
        // error leaves the local record as it was.
        if (result is DataResult.Success) {
            stockAdjustmentRequestLocal.insertStockAdjustmentRequest(result.data)
        }
        return result
    }
}
