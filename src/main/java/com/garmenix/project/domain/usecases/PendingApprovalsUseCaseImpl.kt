/*
 * Merges three per-business local streams (return approval requests, stock adjustment requests and
 * the return policy) into one PendingApprovalsDomain. On each emission, return requests pass
 * through ReturnApprovalRequestRules.canDecide with the decider, role and current policy.
 * Adjustments shrink to a count of PENDING ones, given only to OWNER.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.PendingApprovalsDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentStatus
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.utils.ReturnApprovalRequestRules
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * The three repositories are read only through their observe calls; nothing is cached here.
 */
class PendingApprovalsUseCaseImpl(
    private val returnRequests: ReturnApprovalRequestLocalRepository,
    private val stockAdjustments: StockAdjustmentRequestLocalRepository,
    private val policies: ReturnPolicyLocalRepository,
) : PendingApprovalsUseCase {

    /**
     * combine waits until each of the three flows has emitted once, then recomputes from the
     * latest values of all three.
     */
    override fun observe(
        businessId: String,
        deciderId: String,
        role: DomainPredefinedRole?,
    ): Flow<PendingApprovalsDomain> {
        // Re-emits whenever the requests, the adjustments or the policy change.
        return combine(
            returnRequests.observeRequestsByBusinessId(businessId),
            stockAdjustments.observeStockAdjustmentRequestsByBusinessId(businessId),
            policies.observePolicy(businessId),
        ) { pendingReturns, pendingAdjustments, policy ->
            PendingApprovalsDomain(
                // Only the return requests this decider may decide.
                pendingReturns
                    .filter { ReturnApprovalRequestRules.canDecide(it, deciderId, role, policy) },
                // Adjustments are owner-only: only count them for an owner.
                if (role == DomainPredefinedRole.OWNER) {
                    // Other statuses are skipped, so three adjustments with two PENDING give 2.
                    pendingAdjustments.count { it.status == StockAdjustmentStatus.PENDING }
                } else {
                    // A null role or any non-owner role yields zero.
                    0
                },
            )
        }
    }
}
