/*
 * Adapts the user network data source to the domain repository interface. Each operation converts
 * domain models to DTOs on the way out and calls the data source. It then turns NetworkResult into
 * DataResult, mapping returned DTOs back to domain models and keeping error messages unchanged.
 * The current user id is read from the auth client once, when the instance is built.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClient
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSource
import io.github.jan.supabase.auth.user.UserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val tag = "UserRepositoryImpl"

class UserRepositoryImpl(
    private val storage: UserNetworkDataSource,
    client: AuthClient
) : UserRepository {

    /**
     * Read once at construction, so currentUserId stays fixed for this instance's lifetime: a
     * later sign-in or sign-out through the client is not reflected here, and no current user
     * gives a null id.
     */
    private val userInfo: UserInfo? = client.getCurrentUser()
    private val currentUserId = userInfo?.id

    override fun getCurrentUserId(): String? {
        return currentUserId
    }

    // ── Writes ───────────────────────────────────────────────────────────

    override suspend fun createUser(businessId: String, user: UserDomain): DataResult<UserDomain> {
        Logger.log("createUser: businessId=$businessId, userId=${user.userId}, name='${user.displayName}'", "UserRepositoryImpl")
        // The success value is the DTO returned by storage mapped to domain, so the caller gets
        // what storage returned rather than the object it passed in.
        return when (val result = storage.createUser(user.toDto(), businessId)) {
            is NetworkResult.Success -> {
                Logger.log("createUser: storage success — returned userId=${result.data.userId}", "UserRepositoryImpl")
                DataResult.Success(result.data.toDomain())
            }
            is NetworkResult.Error -> {
                // Logged without a throwable, since only the message is available from the
                // NetworkResult.
                Logger.logError("createUser: storage error — ${result.message}", null)
                DataResult.Error(result.message)
            }
        }
    }

    override suspend fun updateUser(user: UserDomain): DataResult<Boolean> {
        // The Boolean from storage is passed through unchanged; this layer gives it no meaning of
        // its own.
        return when (val result = storage.updateUser(user.toDto())) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    override suspend fun updateUserWithImage(user: UserDomain, imageBytes: ByteArray): DataResult<String> {
        // The DTO and the image bytes go to storage in one call, and the String it returns is
        // passed through unchanged.
        return when (val result = storage.updateWithImage(user.toDto(), imageBytes)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    override suspend fun deleteUser(userId: String, businessId: String): DataResult<Boolean> {
        return when (val result = storage.deleteUserById(userId, businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    // ── Reads ────────────────────────────────────────────────────────────

    override fun observeUser(userId: String, businessId: String): Flow<UserDomain?> {
        // Each emission is mapped as it arrives; a null emission stays null rather than ending the
        // flow.
        return storage.observeUserById(userId, businessId).map { it?.toDomain() }
    }

    override suspend fun fetchUsers(businessId: String): DataResult<List<UserDomain>> {
        return when (val result = storage.getAllUsers(businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    override suspend fun syncOwnerUserRows(ownerId: String): DataResult<Int> {
        return when (val result = storage.syncOwnerUserRows(ownerId)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }

    override suspend fun fetchByAuthUserId(userId: String): DataResult<List<UserDomain>> {
        // Returns a list, so the result type allows more than one user row for the same auth user
        // id, and an empty list is still a success.
        return when (val result = storage.getByAuthUserId(userId)) {
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }
}
