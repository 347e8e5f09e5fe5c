/*
 * Declares the remote contract for user profiles in a business. It covers create, update, delete
 * and list, an update that also uploads image bytes and returns a String, and a Flow observing one
 * user. It adds an owner-row sync that reports an Int, a lookup by auth user id returning a list,
 * and a synchronous read of the current user id.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface UserRepository {

    suspend fun createUser(businessId: String, user: UserDomain): DataResult<UserDomain>

    suspend fun updateUser(user: UserDomain): DataResult<Boolean>

    suspend fun updateUserWithImage(user: UserDomain, imageBytes: ByteArray): DataResult<String>

    suspend fun deleteUser(userId: String, businessId: String): DataResult<Boolean>

    /**
     * Observe a single user by id.
     */
    fun observeUser(userId: String, businessId: String): Flow<UserDomain?>

    suspend fun fetchUsers(businessId: String): DataResult<List<UserDomain>>

    suspend fun syncOwnerUserRows(ownerId: String): DataResult<Int>

    suspend fun fetchByAuthUserId(userId: String): DataResult<List<UserDomain>>

    fun getCurrentUserId(): String?
}
