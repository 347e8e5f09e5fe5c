/*
 * Exposes return-approval requests to the domain layer by forwarding each call to a network data
 * source. Domain models are converted to DTOs on the way out, and DTO results are converted back
 * on the way in. Each method makes exactly one network call. It maps NetworkResult.Success to
 * DataResult.Success and NetworkResult.Error to DataResult.Error carrying the same message. No
 * state is kept beyond the injected data source.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.ReturnApprovalDecision
import com.garmenix.project.domain.models.ReturnApprovalLineDomain
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.repositories.supabase.ReturnApprovalRequestRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnApprovalNetworkDataSource
import kotlin.time.Instant

class ReturnApprovalRequestRepositoryImpl(
    private val network: ReturnApprovalNetworkDataSource
) : ReturnApprovalRequestRepository {

    /**
     * A null response body is passed through as Success(null), not as an error, so callers of send
     * must handle a null model.
     */
    override suspend fun send(request: ReturnApprovalRequestDomain): DataResult<ReturnApprovalRequestDomain?> =
        when (val result = network.request(request.toDto())) {
            is NetworkResult.Success -> DataResult.Success(result.data?.toDomain())
            is NetworkResult.Error   -> DataResult.Error(result.message)
        }

    /**
     * Like send, a null body from the cancel call becomes Success(null).
     */
    override suspend fun cancel(
        requestId: String,
        requesterId: String
    ): DataResult<ReturnApprovalRequestDomain?> =
        when (val result = network.cancel(requestId, requesterId)) {
            is NetworkResult.Success -> DataResult.Success(result.data?.toDomain())
            is NetworkResult.Error   -> DataResult.Error(result.message)
        }

    override suspend fun decide(
        requestId: String,
        deciderId: String,
        decision: ReturnApprovalDecision,
        approvedLines: List<ReturnApprovalLineDomain>,
        decisionNote: String?
    ): DataResult<ReturnApprovalRequestDomain> {
        val dtoLines = approvedLines.map { it.toDto() }
        // The decision is sent as its enum constant name (decision.name), so the remote side
        // receives a plain string.
        return when (val result = network.decide(requestId, deciderId, decision.name, dtoLines, decisionNote)) {
            is NetworkResult.Success -> {
                // Unlike send and cancel, a null body here is turned into an Error with a fixed
                // message, so success from decide always carries a non-null model.
                val domain = result.data?.toDomain()
                if (domain != null) DataResult.Success(domain)
                else DataResult.Error("Return request not found")
            }
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    /**
     * Every returned item is mapped. An empty result list gives Success with an empty list, not an
     * error.
     */
    override suspend fun fetch(
        businessId: String,
        since: Instant
    ): DataResult<List<ReturnApprovalRequestDomain>> =
        when (val result = network.fetch(businessId, since)) {
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
            is NetworkResult.Error   -> DataResult.Error(result.message)
        }
}
