/*
 * Declares suspend calls for business lookups, pairing local reads with a DataResult-wrapped
 * remote fetch.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Local and remote business lookups and staff user resolution.
 */
interface BusinessFetchGateway {
    /**
     * Returns a bare list, unlike fetchRemoteBusinesses, so no DataResult error reaches callers.
     */
    suspend fun getLocalBusinessesByOwner(ownerId: String): List<BusinessDomain>
    suspend fun getBusinessById(businessId: String): BusinessDomain?
    suspend fun fetchRemoteBusinesses(ownerId: String): DataResult<List<BusinessDomain>>
    suspend fun syncOwnerMembershipsAndUsers(ownerId: String)
    /**
     * Nullable, so callers must handle an unresolved staff user.
     */
    suspend fun resolveStaffUserRow(authUserId: String): UserDomain?
}
