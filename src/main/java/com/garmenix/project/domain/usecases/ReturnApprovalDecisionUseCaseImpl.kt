/*
 * Records a decision on a return approval request. It first reads the request from the local
 * store, then works out who is acting, sends the decision to the remote repository, and caches the
 * returned request locally. The local read must succeed before anything is sent. The local save
 * happens only after a successful remote call.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.ReturnApprovalDecision
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReturnApprovalRequestRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.ReturnApprovalRequestRules
import kotlinx.coroutines.flow.first

class ReturnApprovalDecisionUseCaseImpl(
    private val remote: ReturnApprovalRequestRepository,
    private val local: ReturnApprovalRequestLocalRepository,
    private val preferenceRepository: PreferenceRepository
) : ReturnApprovalDecisionUseCase {

    override suspend fun decide(
        requestId: String,
        decision: ReturnApprovalDecision,
        dispositions: Map<String, ReturnDisposition>,
        decisionNote: String?
    ): DataResult<ReturnApprovalRequestDomain> {
        // A request missing from the local store yields an error without contacting the remote
        // side. A local read error is passed through unchanged.
        val request = when (val cached = local.getRequestById(requestId)) {
            is DataResult.Success -> cached.data ?: return DataResult.Error("This request is no longer on this device")
            is DataResult.Error -> return cached
        }
        // Fall back to the signed-in user when no operator is active
        val operatorId = preferenceRepository.readActiveOperatorId().first().orEmpty()
            .ifBlank { preferenceRepository.readUserId().first().orEmpty() }

        // Only an APPROVE decision derives approved lines from the cached request and the
        // dispositions. Every other decision sends an empty list.
        val approvedLines = if (decision == ReturnApprovalDecision.APPROVE) {
            ReturnApprovalRequestRules.approvedLines(request, dispositions)
        } else {
            emptyList()
        }
        // The note is trimmed, and a blank result becomes null: "  ok " is sent as "ok" and "   "
        // as null.
        val result = remote.decide(
            requestId,
            operatorId,
            decision,
            approvedLines,
            decisionNote?.trim().takeIf { !it.isNullOrBlank() }
        )
        // Storing the server's copy keeps the local cache in step. On error the cache is left as
        // it was and the error is returned.
        if (result is DataResult.Success) local.saveSyncedRequest(result.data)
        return result
    }
}
