package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

/**
 * Owns user identity hydration and remote sync logic.
 */
interface UserIdentityHydrator {
    /** Returns true when a user record carries meaningful identity data, not just a stub row. */
    fun isHydratedUser(user: UserDomain): Boolean

    /** Fetches the current state of one user from remote. */
    suspend fun refreshUserFromRemote(
        userId: String,
        businessId: String,
    ): UserDomain?

    /** Syncs a locally observed user record from remote when needed. */
    suspend fun syncObservedUserFromRemoteIfNeeded(
        localUser: UserDomain,
        userId: String,
        businessId: String,
    ): UserDomain?

    /** Attempts to repair the local user cache at startup. */
    suspend fun repairStartupUserCache(
        userId: String,
        businessId: String,
    ): UserDomain?

    /** Returns the count of users in a business. */
    suspend fun fetchStaffCountPerBusiness(businessId: String): Int
}
