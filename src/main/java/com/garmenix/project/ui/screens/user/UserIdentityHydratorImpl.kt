/*
 * Keeps the local user cache in step with the remote user rows for one auth user and one business.
 * Each refresh path fetches the remote rows and prefers a row in the business that has at least
 * one filled profile field. It writes the chosen row to the local repository before returning it,
 * and null means nothing was found or written. When only blank rows exist, it asks the remote
 * repository to sync owner rows and then fetches again. Staff counting reads the cache first,
 * falls back to the remote list, and queues a retry when that fetch fails.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.utils.DataResult

class UserIdentityHydratorImpl(
    private val userRepository: UserRepository,
    private val userLocal: UserLocalRepository,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor
) : UserIdentityHydrator {

    /**
     * A user counts as hydrated when any one of these six fields holds non-blank text, so a row
     * with only its IDs set fails the check.
     */
    override fun isHydratedUser(user: UserDomain): Boolean {
        return user.firstName.isNullOrBlank().not()||
                user.lastName.isNullOrBlank().not()||
                user.email.isNullOrBlank().not()||
                user.phone.isNullOrBlank().not()||
                user.pin.isNullOrBlank().not()||
                user.profilePicture.isNullOrBlank().not()
    }

    override suspend fun refreshUserFromRemote(
        userId: String,
        businessId: String
    ): UserDomain? {
        // From the rows for this auth user, takes the first hydrated row in the requested
        // business, or else the first row in that business at all. A fetch error counts as no
        // rows.
        val remoteUser = when (val remoteResult = userRepository.fetchByAuthUserId(userId)) {
            is DataResult.Success -> remoteResult.data
            is DataResult.Error -> emptyList()
        }.let { users ->
            users.firstOrNull { it.businessId == businessId && isHydratedUser(it) }
                ?: users.firstOrNull { it.businessId == businessId }
        }

        // A blank remote row is not written locally; the code falls through to the owner-row sync
        // instead.
        if (remoteUser != null && isHydratedUser(remoteUser)) {
            userLocal.updateUser(remoteUser)
            return remoteUser
        }

        val syncResult = userRepository.syncOwnerUserRows(userId)
        // Continues only if the sync succeeded and reported a positive count, so a sync of zero
        // rows never triggers a second fetch.
        if (syncResult !is DataResult.Success || syncResult.data <= 0) {
            return null
        }

        // The same selection runs again after the sync. Unlike the check above, a blank match here
        // is still written and returned.
        val rebuiltUser = when (val rebuiltResult = userRepository.fetchByAuthUserId(userId)) {
            is DataResult.Success -> rebuiltResult.data
            is DataResult.Error -> emptyList()
        }.let { users ->
            users.firstOrNull { it.businessId == businessId && isHydratedUser(it) }
                ?: users.firstOrNull { it.businessId == businessId }
        } ?: return null

        userLocal.updateUser(rebuiltUser)
        return rebuiltUser
    }

    override suspend fun syncObservedUserFromRemoteIfNeeded(
        localUser: UserDomain,
        userId: String,
        businessId: String
    ): UserDomain? {
        // Only a value of exactly true goes on; false or null returns null without fetching.
        if (networkMonitor.isConnected.value != true) {
            return null
        }

        val refreshedUser = when (val result = userRepository.fetchByAuthUserId(userId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> emptyList()
        }.let { users ->
            users.firstOrNull { it.businessId == businessId && isHydratedUser(it) }
                ?: users.firstOrNull { it.businessId == businessId }
        } ?: return null

        // Relies on UserDomain equality. An identical remote row skips the local write and returns
        // null, so callers get a user only when something changed.
        if (refreshedUser == localUser) {
            return null
        }

        userLocal.updateUser(refreshedUser)
        return refreshedUser
    }

    override suspend fun repairStartupUserCache(
        userId: String,
        businessId: String
    ): UserDomain? {
        val cachedUsersResult = userLocal.getUsersByBusinessId(businessId)
        val localUsers = if (cachedUsersResult is DataResult.Success) {
            cachedUsersResult.data
        } else {
            emptyList()
        }

        val remoteUsers = when (val remoteUsersResult = userRepository.fetchUsers(businessId)) {
            is DataResult.Success -> remoteUsersResult.data
            is DataResult.Error -> emptyList()
        }

        // A remote error and an empty remote list both skip this block. In that case only the
        // blank-local check and the sync below can produce a user.
        if (remoteUsers.isNotEmpty()) {
            val localUsersById = localUsers.associateBy { it.userId }
            val remoteUsersById = remoteUsers.associateBy { it.userId }
            val localUserIds = localUsersById.keys
            val remoteUserIds = remoteUsersById.keys
            val localBlankUsers = localUsers.filterNot(::isHydratedUser)
            // Membership is compared by userId sets, and a full match also needs each remote row
            // to equal its cached row. For example, local {a, b} against remote {a} does not
            // match, so every remote row is written again.
            val membershipMatches = localUserIds == remoteUserIds
            val cacheMatchesRemote =
                membershipMatches && remoteUsersById.all { (userId, remoteUser) ->
                    localUsersById[userId] == remoteUser
                }

            // Nothing to repair when the cache already mirrors the remote rows and has no blank users.
            if (localBlankUsers.isNotEmpty() || !cacheMatchesRemote) {
                remoteUsers.forEach { userLocal.updateUser(it) }

                val hydratedCurrentUser = remoteUsers.firstOrNull { remoteUser ->
                    remoteUser.userId == userId && isHydratedUser(remoteUser)
                } ?: remoteUsers.firstOrNull { remoteUser ->
                    remoteUser.userId == userId
                }

                // If the current user is not among the remote rows, the method goes on to the
                // blank-local check below.
                if (hydratedCurrentUser != null) {
                    return hydratedCurrentUser
                }
            } else {
                // The cache already mirrors the remote rows and has no blank users, so there is
                // nothing to return.
                return null
            }
        }

        // Uses the cache as it was read at the start; the writes above do not change this list.
        val hasBlankLocalUsers = localUsers.any { !isHydratedUser(it) }
        if (!hasBlankLocalUsers) {
            return null
        }

        val syncResult = userRepository.syncOwnerUserRows(userId)
        if (syncResult !is DataResult.Success || syncResult.data <= 0) {
            return null
        }

        // Unlike in refreshUserFromRemote, only a hydrated row in the business is accepted here.
        val rebuiltUser = when (val rebuiltResult = userRepository.fetchByAuthUserId(userId)) {
            is DataResult.Success -> rebuiltResult.data
            is DataResult.Error -> emptyList()
        }.firstOrNull { it.businessId == businessId && isHydratedUser(it) } ?: return null

        userLocal.updateUser(rebuiltUser)
        return rebuiltUser
    }

    override suspend fun fetchStaffCountPerBusiness(businessId: String): Int {
        val local = userLocal.getUsersByBusinessId(businessId)

        if (local is DataResult.Success) {
            val count = local.data.size

            // A nonzero local count is returned as it is. A zero count is returned while offline
            // and checked against the remote list while connected.
            if (count > 0 || networkMonitor.isConnected.value != true) {
                return count
            }

            return when (val remote = userRepository.fetchUsers(businessId)) {
                is DataResult.Success -> {
                    remote.data.size
                }

                is DataResult.Error -> {
                    // The queued retry reruns this whole method later, and this call still reports
                    // 0.
                    retryManager.enqueue {
                        fetchStaffCountPerBusiness(businessId)
                    }
                    0
                }
            }
        }

        // Reached when the cache read failed, whatever the connection state.
        return when (val remote = userRepository.fetchUsers(businessId)) {
            is DataResult.Success -> {
                remote.data.size
            }

            is DataResult.Error -> {
                retryManager.enqueue {
                    fetchStaffCountPerBusiness(businessId)
                }
                0
            }
        }
    }
}
