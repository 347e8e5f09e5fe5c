/*
 * Adapts the team-membership network data source to the domain repository by turning each
 * NetworkResult into a DataResult. Each operation forwards its arguments unchanged to the remote
 * source. The Unit-returning calls share one conversion, and the step-down fetch maps each item to
 * its domain model. Raw error text is never passed on; it becomes an offline notice, a sentence
 * from SERVER_REJECTIONS, or a generic fallback.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.supabase.OwnerStepDownRequestDomain
import com.garmenix.project.domain.repositories.supabase.TeamMembershipRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.isConnectivityError
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.team.TeamMembershipNetworkDataSource

// Known server rejection codes, mapped to the sentence shown to the user instead of the raw code.
private val SERVER_REJECTIONS = mapOf(
    "OWNER_PROTECTED" to "Owners can't remove or change each other. Ask them to step down instead.",
    "LAST_OWNER" to "You're the only owner. Make someone else an owner before you leave.",
    "NOT_ALLOWED" to "You don't have permission to manage the team.",
    "MEMBER_NOT_FOUND" to "That person is no longer on this team.",
    "REQUEST_PENDING" to "A step-down request is already waiting for them.",
    "REQUEST_CLOSED" to "That request was already answered."
)

class TeamMembershipRepositoryImpl(
    private val remote: TeamMembershipNetworkDataSource
) : TeamMembershipRepository {

    override suspend fun removeMember(businessId: String, userId: String): DataResult<Unit> =
        remote.removeMember(businessId, userId).toDataResult()

    override suspend fun leaveBusiness(businessId: String, userId: String): DataResult<Unit> =
        remote.leaveBusiness(businessId, userId).toDataResult()

    // A null targetUserId is passed to the remote call as it is.
    override suspend fun requestOwnerStepDown(
        businessId: String,
        targetUserId: String?
    ): DataResult<Unit> =
        remote.requestOwnerStepDown(businessId, targetUserId).toDataResult()

    override suspend fun respondToOwnerStepDown(requestId: String, approve: Boolean): DataResult<Unit> =
        remote.respondToOwnerStepDown(requestId, approve).toDataResult()

    override suspend fun fetchPendingOwnerStepDowns(
        businessId: String
    ): DataResult<List<OwnerStepDownRequestDomain>> =
        when (val result = remote.fetchPendingOwnerStepDowns(businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
            is NetworkResult.Error -> DataResult.Error(result.message.friendlyMessage())
        }

    private fun NetworkResult<Unit>.toDataResult(): DataResult<Unit> = when (this) {
        is NetworkResult.Success -> DataResult.Success(Unit)
        is NetworkResult.Error -> DataResult.Error(message.friendlyMessage())
    }

    private fun String?.friendlyMessage(): String {
        // Connectivity is checked first, so an offline error wins even if its text also contains a
        // rejection code.
        if (isConnectivityError(this)) return "You're offline. Connect to the internet and try again."
        // Matching is by substring, so "error: LAST_OWNER" gives the only-owner sentence. If the
        // text holds several codes, the first in map order wins. A null message matches nothing
        // and gets the generic text.
        return SERVER_REJECTIONS.entries.firstOrNull { this?.contains(it.key) == true }?.value
            ?: "Something went wrong. Please try again."
    }
}
