/*
 * Declares the lifecycle of a return-approval request. A requester sends it or cancels it, and a
 * decider rules on it with the approved lines and an optional note. Each device can also pull the
 * requests changed after a given Instant.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.ReturnApprovalDecision
import com.garmenix.project.domain.models.ReturnApprovalLineDomain
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

/**
 * The Supabase gateway for return-approval requests: send, cancel, decide, and a
 * watermark fetch.
 */
interface ReturnApprovalRequestRepository {
    /**
     * The success value is nullable, so a successful send may carry no request back.
     */
    suspend fun send(request: ReturnApprovalRequestDomain): DataResult<ReturnApprovalRequestDomain?>

    suspend fun cancel(requestId: String, requesterId: String): DataResult<ReturnApprovalRequestDomain?>

    suspend fun decide(
        requestId: String,
        deciderId: String,
        decision: ReturnApprovalDecision,
        approvedLines: List<ReturnApprovalLineDomain>,
        decisionNote: String?,
    ): DataResult<ReturnApprovalRequestDomain>

    suspend fun fetch(businessId: String, since: Instant): DataResult<List<ReturnApprovalRequestDomain>>
}
