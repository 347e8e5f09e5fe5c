/*
 * Reads businesses from the local store, giving an empty list or null when the local result is an
 * error. It refreshes businesses from the remote source by writing each fetched one locally. It
 * also starts the owner membership and user-row syncs. It resolves a staff member's user row,
 * preferring a cached row and otherwise polling the remote lookup.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.delay

class BusinessFetchGatewayImpl(
    private val localRepository: BusinessLocalRepository,
    private val remoteRepository: BusinessRepository,
    private val userLocalRepository: UserLocalRepository,
    private val userRepository: UserRepository,
) : BusinessFetchGateway {

    override suspend fun getLocalBusinessesByOwner(ownerId: String): List<BusinessDomain> {
        val local = localRepository.getBusinessByOwnerId(ownerId)
        return if (local is DataResult.Success) local.data else emptyList()
    }

    override suspend fun getBusinessById(businessId: String): BusinessDomain? {
        val r = localRepository.getBusinessById(businessId)
        return if (r is DataResult.Success) r.data else null
    }

    override suspend fun fetchRemoteBusinesses(ownerId: String): DataResult<List<BusinessDomain>> {
        val remote = remoteRepository.getAllBusinesses(ownerId)
        if (remote is DataResult.Success) {
            // Inserts locally only on success; an error result leaves the local store unchanged
            // and is returned as is.
            remote.data.forEach { localRepository.insertBusiness(it) }
        }
        return remote
    }

    override suspend fun syncOwnerMembershipsAndUsers(ownerId: String) {
        // Both results are discarded, so the caller never learns of a sync failure.
        remoteRepository.syncOwnerMemberships(ownerId)
        userRepository.syncOwnerUserRows(ownerId)
    }

    override suspend fun resolveStaffUserRow(authUserId: String): UserDomain? {
        val cached: UserDomain? = when (val localResult = userLocalRepository.getUserById(authUserId)) {
            is DataResult.Success -> localResult.data
            is DataResult.Error -> null
        }
        // A cached row is used only if its businessId is non-blank; otherwise the remote lookup
        // runs anyway.
        if (cached != null && cached.businessId.isNotBlank()) return cached

        // Retry the remote lookup, waiting between attempts.
        for (attempt in 0 until STAFF_RESOLVE_MAX_RETRIES) {
            // With 3 attempts, only the second and third wait, so a full miss waits 10 seconds
            // plus lookup time.
            if (attempt > 0) {
                delay(STAFF_RESOLVE_RETRY_DELAY_MS)
            }
            val remote = userRepository.fetchByAuthUserId(authUserId)
            if (remote is DataResult.Success) {
                // Prefers a row with both businessId and roleId, else the first with a businessId;
                // rows without one are never returned.
                val row = remote.data.firstOrNull {
                    it.businessId.isNotBlank() && it.roleId.isNotBlank()
                } ?: remote.data.firstOrNull { it.businessId.isNotBlank() }
                if (row != null) return row
            }
        }
        return null
    }
}
