/*
 * Declares the remote calls for return approval requests: submitting a request, cancelling it with
 * the requester's id, and deciding it with the decider's id, the approved lines and an optional
 * note. A fourth call reads a business's requests.
 */
package com.garmenix.project.sources.remote.supabase.storage.returns

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.ReturnApprovalLineDto
import com.garmenix.project.sources.remote.supabase.models.ReturnApprovalRequestDto
import kotlin.time.Instant

interface ReturnApprovalNetworkDataSource {
    /**
     * The first three calls all return a nullable request DTO inside the NetworkResult.
     */
    suspend fun request(request: ReturnApprovalRequestDto): NetworkResult<ReturnApprovalRequestDto?>
    suspend fun cancel(requestId: String, requesterId: String): NetworkResult<ReturnApprovalRequestDto?>
    suspend fun decide(
        requestId: String,
        deciderId: String,
        decision: String,
        approvedLines: List<ReturnApprovalLineDto>,
        decisionNote: String?,
    ): NetworkResult<ReturnApprovalRequestDto?>
    /**
     * The since parameter is nullable, so callers may leave out the time bound.
     */
    suspend fun fetch(businessId: String, since: Instant?): NetworkResult<List<ReturnApprovalRequestDto>>
}
