/*
 * Declares the remote operations on user records, most keyed by a user id plus a business id.
 * Every suspend call wraps its outcome in NetworkResult, while observeUserById is a plain function
 * that returns a Flow directly.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.UserDto
import kotlinx.coroutines.flow.Flow

interface UserNetworkDataSource {

    suspend fun createUser(user: UserDto, businessId: String): NetworkResult<UserDto>

    suspend fun getUserById(id: String, businessId: String): NetworkResult<UserDto?>

    suspend fun getAllUsers(businessId: String): NetworkResult<List<UserDto>>

    suspend fun syncOwnerUserRows(ownerId: String): NetworkResult<Int>

    suspend fun getByAuthUserId(userId: String): NetworkResult<List<UserDto>>

    /**
     * Unlike observeUserById, this Flow arrives inside a NetworkResult, so callers must unwrap the
     * result before collecting.
     */
    suspend fun fetchUserById(id: String, businessId: String): NetworkResult<Flow<List<UserDto>>>

    suspend fun updateUser(item: UserDto): NetworkResult<Boolean>

    suspend fun updateWithImage(user: UserDto, imageBytes: ByteArray): NetworkResult<String>

    suspend fun updateFcmToken(userId: String, fcmToken: String): NetworkResult<Boolean>

    suspend fun updateLastSeen(userId: String, appVersion: String, appPlatform: String): NetworkResult<Boolean>
    suspend fun deleteUserById(id: String, businessId: String): NetworkResult<Boolean>

    /**
     * Not suspending, so it can be called outside a coroutine, and its emissions may be null.
     */
    fun observeUserById(id: String, businessId: String): Flow<UserDto?>
}
