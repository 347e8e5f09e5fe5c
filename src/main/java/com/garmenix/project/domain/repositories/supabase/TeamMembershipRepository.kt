/*
 * Declares remote team-membership actions for a business: removing a member, leaving it, and an
 * owner step-down flow. That flow covers requesting a step-down with an optional target user,
 * approving or rejecting it, and fetching pending requests.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.OwnerStepDownRequestDomain
import com.garmenix.project.domain.utils.DataResult

interface TeamMembershipRepository {
    suspend fun removeMember(businessId: String, userId: String): DataResult<Unit>
    suspend fun leaveBusiness(businessId: String, userId: String): DataResult<Unit>
    suspend fun requestOwnerStepDown(businessId: String, targetUserId: String?): DataResult<Unit>
    suspend fun respondToOwnerStepDown(requestId: String, approve: Boolean): DataResult<Unit>
    suspend fun fetchPendingOwnerStepDowns(businessId: String): DataResult<List<OwnerStepDownRequestDomain>>
}
