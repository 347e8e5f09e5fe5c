/*
 * Reads and writes rows of the Supabase "users" table, matched by user_id and, for most calls,
 * also by business_id, and stores or removes profile pictures through ImageStorageApiClient. Most
 * methods run their query inside safeApiCall with the token interceptor, and the block's value
 * becomes the NetworkResult payload. Several operations are handed to helper objects or functions
 * that receive this instance, which is why supabase and imageStorageApiClient are internal rather
 * than private.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import com.garmenix.project.Logger
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClient
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.UserDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withContext

class UserNetworkDataSourceImpl(
    internal val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
    internal val imageStorageApiClient: ImageStorageApiClient
) : UserNetworkDataSource {

    /**
     * The caller passes userId before businessId, but uploadImageBlock takes businessId first, so
     * the two are swapped on the way through.
     */
    internal suspend fun uploadImage(
        userId: String,
        businessId: String,
        imageBytes: ByteArray,
        fileExtension: String = "jpg"
    ): NetworkResult<String> = safeApiCall(tokenInterceptor) {
        uploadImageBlock(businessId, userId, fileExtension, imageBytes)
    }

    suspend fun deleteImage(userId: String, businessId: String) {
        // The object path is fixed to "<businessId>/<userId>.jpg" in the "profile-pictures"
        // bucket, whatever extension was used when uploading.
        val filePath = "$businessId/$userId.jpg"
        // A failure is only logged. The method returns Unit either way, so callers cannot see
        // whether the delete succeeded.
        imageStorageApiClient.deleteImage(businessId, "profile-pictures", filePath)
            .onFailure { Logger.logError("UserNetworkDataSource.deleteImage failed: ${it.message}", it) }
    }

    override suspend fun createUser(user: UserDto, businessId: String): NetworkResult<UserDto> =
        safeApiCall(tokenInterceptor) {
            createUserInternal(user, businessId)
        }

    override suspend fun getUserById(id: String, businessId: String): NetworkResult<UserDto> =
        safeApiCall(tokenInterceptor) {
            val response = supabase.from("users")
                .select(columns = Columns.ALL) {
                    filter {
                        eq("user_id", id)
                        eq("business_id", businessId)
                    }
                }
                .decodeList<UserDto>()
            // The filter can return several rows, and only the first is used. An empty list throws
            // inside safeApiCall instead of returning a value.
            response.firstOrNull() ?: throw Exception("User not found")
        }

    /**
     * Loads the users on the IO dispatcher.
     */
    override suspend fun getAllUsers(businessId: String): NetworkResult<List<UserDto>> =
        safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.IO) {
                // ActiveUsersQuery is called through its invoke operator with this instance, so it
                // can use the internal clients.
                ActiveUsersQuery(this@UserNetworkDataSourceImpl, businessId)()
            }
        }

    override suspend fun getByAuthUserId(userId: String): NetworkResult<List<UserDto>> =
        safeApiCall(tokenInterceptor) {
            supabase.from("users")
                .select(columns = Columns.ALL) {
                    filter {
                        eq("user_id", userId)
                        // exact with null keeps only rows whose removed_at is null. business_id is
                        // not filtered, so a user in two businesses yields two rows.
                        exact("removed_at", null)
                    }
                }
                .decodeList<UserDto>()
        }

    override suspend fun syncOwnerUserRows(ownerId: String): NetworkResult<Int> =
        safeApiCall(tokenInterceptor) {
            SyncOwnerUserRowsBlock(ownerId, this@UserNetworkDataSourceImpl)()
        }

    override suspend fun fetchUserById(
        id: String,
        businessId: String
    ): NetworkResult<Flow<List<UserDto>>> =
        safeApiCall(tokenInterceptor) {
            // toList collects the flow inside safeApiCall, so every query runs before this method
            // returns. asFlow then replays the collected lists, and nothing is fetched when the
            // result is collected.
            flow {
                emitUsersById(this, id, businessId)
            }.toList().asFlow()
        }

    override suspend fun updateUser(item: UserDto): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            // Both user_id and business_id are filtered, so only this business's row is updated.
            supabase.from("users").update(item) {
                filter {
                    eq("user_id", item.userId)
                    eq("business_id", item.businessId)
                }
            }
            // true is returned once the request completes without throwing, even if no row matched
            // the filters.
            true
        }

    override suspend fun updateWithImage(user: UserDto, imageBytes: ByteArray): NetworkResult<String> =
        safeApiCall(tokenInterceptor) {
            // A null from updateWithImageBlock becomes "", so the success payload is never null.
            updateWithImageBlock(user, imageBytes).orEmpty()
        }

    override suspend fun updateFcmToken(userId: String, fcmToken: String): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            supabase.from("users").update(
                mapOf("fcm_token" to fcmToken)
            ) {
                filter {
                    // Only user_id is filtered, so the token is written to this user's row in
                    // every business.
                    eq("user_id", userId)
                }
            }
            true
        }

    override suspend fun updateLastSeen(userId: String, appVersion: String, appPlatform: String): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            supabase.from("users").update(
                mapOf(
                    "last_seen_at" to OraClock.now().toString(),
                    "app_version" to appVersion,
                    "app_platform" to appPlatform
                )
            ) {
                filter {
                    eq("user_id", userId)
                }
            }
            true
        }

    override suspend fun deleteUserById(id: String, businessId: String): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            supabase.from("users").delete {
                filter {
                    eq("user_id", id)
                    eq("business_id", businessId)
                }
            }
            true
        }

    override fun observeUserById(id: String, businessId: String): Flow<UserDto?> =
        flow {
            // catch handles only errors thrown upstream, here from EmitUserByIdOnce. Exceptions
            // raised by the collector's own code pass through it.
            EmitUserByIdOnce(this@UserNetworkDataSourceImpl, this@flow, id, businessId)()
        }.catch { error ->
            ObserveUserByIdCatchLambda()(this, error)
        }
}
