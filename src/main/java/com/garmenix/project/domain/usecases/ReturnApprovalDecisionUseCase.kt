/*
 * Defines the contract for recording a decision on a return approval request, returning the
 * updated request or an error.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.ReturnApprovalDecision
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.utils.DataResult

interface ReturnApprovalDecisionUseCase {
    /**
     * Dispositions and the note have defaults, so callers may omit them when they are not needed.
     */
    suspend fun decide(
        requestId: String,
        decision: ReturnApprovalDecision,
        dispositions: Map<String, ReturnDisposition> = emptyMap(),
        decisionNote: String? = null
    ): DataResult<ReturnApprovalRequestDomain>
}
