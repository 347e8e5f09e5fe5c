/*
 * Declares suspend calls for removing or leaving team members and for requesting, answering and
 * listing owner step-down requests in a business, each returning a NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.team

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.OwnerStepDownRequestDto

interface TeamMembershipNetworkDataSource {
    suspend fun removeMember(businessId: String, userId: String): NetworkResult<Unit>
    suspend fun leaveBusiness(businessId: String, userId: String): NetworkResult<Unit>
    /**
     * targetUserId is nullable, so a step-down request can be sent without naming a target user.
     */
    suspend fun requestOwnerStepDown(businessId: String, targetUserId: String?): NetworkResult<Unit>
    suspend fun respondToOwnerStepDown(requestId: String, approve: Boolean): NetworkResult<Unit>
    suspend fun fetchPendingOwnerStepDowns(businessId: String): NetworkResult<List<OwnerStepDownRequestDto>>
}
