package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.PendingApprovalsDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import kotlinx.coroutines.flow.Flow

/**
 * Observes the pending approvals of a business that a decider can act on.
 *
 * Return requests are filtered with ReturnApprovalRequestRules.canDecide;
 * pending stock adjustments are only counted for an owner.
 */
interface PendingApprovalsUseCase {
    /**
     * A null role is passed through to canDecide and, never being OWNER, always counts zero
     * adjustments.
     */
    fun observe(
        businessId: String,
        deciderId: String,
        role: DomainPredefinedRole?,
    ): Flow<PendingApprovalsDomain>
}
