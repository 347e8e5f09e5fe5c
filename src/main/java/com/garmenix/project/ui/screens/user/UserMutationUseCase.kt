package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Owns user mutation logic.
 */
interface UserMutationUseCase {
    /** Creates a new user record locally. */
    suspend fun createLocal(user: UserDomain): DataResult<Boolean>

    /** Syncs a newly created local user to remote. */
    suspend fun syncCreateToRemote(
        user: UserDomain,
        businessId: String,
    ): DataResult<Boolean>

    /** Updates an existing user record locally. */
    suspend fun updateLocal(user: UserDomain): DataResult<Boolean>

    /** Syncs a locally updated user record to remote. */
    suspend fun syncUpdateToRemote(user: UserDomain): DataResult<Boolean>

    /** Updates a user together with their profile image. */
    suspend fun updateWithImage(
        user: UserDomain,
        imageBytes: ByteArray,
    ): DataResult<Boolean>
}
