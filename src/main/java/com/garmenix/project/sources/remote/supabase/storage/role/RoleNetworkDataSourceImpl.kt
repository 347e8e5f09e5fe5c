/*
 * Performs create, read, update and delete on the roles table through Supabase Postgrest, with
 * every query except the list fetch matching both business_id and role_id. Every method except
 * observeRole runs its query on Dispatchers.Default inside safeApiCall, which turns it into a
 * NetworkResult. createRole depends on fetchRole, inserting first and then reading back the stored
 * row. observeRole is the only method returning a Flow, and it does one read and never listens for
 * changes.
 */
package com.garmenix.project.sources.remote.supabase.storage.role

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.RoleDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import java.util.concurrent.CancellationException
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

@Suppress("UNCHECKED_CAST")
class RoleNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : RoleNetworkDataSource {

    /**
     * Table name shared by every query in this class.
     */
    private val table = "roles"

    override suspend fun createRole(
        item: RoleDto,
        businessId: String
    ): NetworkResult<RoleDto> {

        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default) {

                // A blank id, such as "" or "  ", gets a new random UUID string, and that same id
                // is used for the insert and the read back.
                val roleId = item.roleId.takeIf { it.isNotBlank() } ?: Uuid.random().toString()
                // The businessId parameter overrides item.businessId, so the row always belongs to
                // the business passed in.
                val roleToCreate = RoleDto(
                    roleId = roleId,
                    businessId = businessId,
                    customRoleName = item.customRoleName,
                    roleName = item.roleName,
                    privileges = item.privileges,
                    createdAt = item.createdAt,
                    lastUpdate = item.lastUpdate
                )

                supabase.from(table)
                    .insert(roleToCreate)

                // Reading back returns the row as stored rather than the local copy.
                val result = fetchRole(
                    businessId = businessId,
                    roleId = roleId
                )

                // An Error is rethrown with its message so the outer safeApiCall reports it,
                // instead of nesting one NetworkResult in another.
                when (result) {
                    is NetworkResult.Success -> { result.data }
                    is NetworkResult.Error -> throw Exception(result.message)
                }
            }
        }
    }

    override suspend fun fetchBusinessRoles(businessId: String): NetworkResult<List<RoleDto>> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default) {

                supabase.from(table)
                    .select(Columns.ALL) {
                        filter {
                            // Returns every role of the business; no matching rows decodes to an
                            // empty list.
                            eq("business_id", businessId)
                        }
                    }
                    .decodeList<RoleDto>()
            }
        }
    }


    override suspend fun fetchRole(
        businessId: String,
        roleId: String
    ): NetworkResult<RoleDto> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default) {

                // Decodes a single RoleDto, with no firstOrNull fallback to null as observeRole
                // has.
                supabase.from(table)
                    .select(Columns.ALL) {
                        filter {
                            eq("business_id", businessId)
                            eq("role_id", roleId)
                        }
                    }
                    .decodeSingle<RoleDto>()
            }
        }
    }

    override suspend fun updateRole(item: RoleDto): NetworkResult<Boolean> {
        return safeApiCall {
            withContext(Dispatchers.Default) {

                // Both ids must match, so a role cannot be changed under a different business.
                supabase.from(table)
                    .update(item) {
                        filter {
                            eq("role_id", item.roleId)
                            eq("business_id", item.businessId)
                        }
                    }
                // true only means the request did not throw; it is still true when no row matched.
                true
            }
        }
    }

    override suspend fun deleteRole(id: String, businessId: String): NetworkResult<Boolean> {
        return safeApiCall(tokenInterceptor) {
            withContext(Dispatchers.Default) {

                supabase.from(table)
                    .delete {
                        filter {
                            eq("role_id", id)
                            eq("business_id", businessId)
                        }
                    }
                // As with updateRole, true is returned even if no row was deleted.
                true
            }
        }
    }

    // Emits the role, or null if it could not be loaded
    override fun observeRole(id: String, businessId: String): Flow<RoleDto?> = flow<RoleDto?> {

        val role = try {

            supabase.from(table)
                .select(Columns.ALL) {
                    filter {
                        eq("role_id", id)
                        eq("business_id", businessId)
                    }
                }
                .decodeList<RoleDto>()
                .firstOrNull()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the collector's cancellation is not swallowed and turned
            // into a null emission.
            throw e
        } catch (_: Exception) {
            null
        }
        // Emits exactly once, then the flow completes.
        emit(role)
    }.flowOn(Dispatchers.Default)

}
