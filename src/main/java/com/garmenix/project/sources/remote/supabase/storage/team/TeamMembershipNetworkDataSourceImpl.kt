/*
 * Carries out the team membership calls by invoking named Postgres functions through the Supabase
 * Postgrest rpc call. Each method builds a JSON object whose keys must match the server function's
 * parameter names. It runs the call inside safeApiCall with the token interceptor and returns the
 * resulting NetworkResult. Only the pending step-down fetch reads the response body; the other
 * four return Unit.
 */
package com.garmenix.project.sources.remote.supabase.storage.team

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.OwnerStepDownRequestDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class TeamMembershipNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : TeamMembershipNetworkDataSource {

    /**
     * Sends the same two keys as leaveBusiness; only the function name differs.
     */
    override suspend fun removeMember(businessId: String, userId: String): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            supabase.postgrest.rpc(
                REMOVE_MEMBER,
                buildJsonObject {
                    put("p_business_id", businessId)
                    put("p_user_id", userId)
                }
            )
        }

    override suspend fun leaveBusiness(businessId: String, userId: String): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            supabase.postgrest.rpc(
                LEAVE_BUSINESS,
                buildJsonObject {
                    put("p_business_id", businessId)
                    put("p_user_id", userId)
                }
            )
        }

    override suspend fun requestOwnerStepDown(businessId: String, targetUserId: String?): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            supabase.postgrest.rpc(
                REQUEST_STEP_DOWN,
                buildJsonObject {
                    put("p_business_id", businessId)
                    // A null targetUserId still sends the key, because kotlinx put with a nullable
                    // String writes JsonNull instead of leaving the key out.
                    put("p_target_user_id", targetUserId)
                }
            )
        }

    override suspend fun respondToOwnerStepDown(requestId: String, approve: Boolean): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            supabase.postgrest.rpc(
                RESPOND_STEP_DOWN,
                buildJsonObject {
                    put("p_request_id", requestId)
                    put("p_approve", approve)
                }
            )
        }

    /**
     * The return type is inferred as NetworkResult<List<OwnerStepDownRequestDto>>. decodeList
     * expects a JSON array of rows that match the DTO, and an empty array gives an empty list.
     */
    override suspend fun fetchPendingOwnerStepDowns(businessId: String) =
        safeApiCall(tokenInterceptor) {
            supabase.postgrest
                .rpc(PENDING_STEP_DOWNS, buildJsonObject { put("p_business_id", businessId) })
                .decodeList<OwnerStepDownRequestDto>()
        }
}

/**
 * These names are passed to rpc, and each must match a database function that Postgrest exposes.
 */
private const val REMOVE_MEMBER = "remove_team_member"

private const val LEAVE_BUSINESS = "leave_business"

private const val REQUEST_STEP_DOWN = "request_owner_step_down"

private const val RESPOND_STEP_DOWN = "respond_owner_step_down"

private const val PENDING_STEP_DOWNS = "get_owner_step_down_requests"
