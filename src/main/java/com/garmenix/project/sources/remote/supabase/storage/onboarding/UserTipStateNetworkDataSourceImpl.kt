/*
 * Saves and reads per-user tip state in the user_tip_states table through the Supabase Postgrest
 * client, running each query inside safeApiCall with the token interceptor so callers get a
 * NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.onboarding

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.UserTipStateDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from

class UserTipStateNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : UserTipStateNetworkDataSource {

    override suspend fun upsertTipState(state: UserTipStateDto): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            supabase.from(TABLE).upsert(state) {
                // Resolving conflicts on user_id makes a later save for the same user overwrite
                // that user's row instead of adding another.
                onConflict = "user_id"
            }
        }

    override suspend fun fetchTipState(userId: String): NetworkResult<UserTipStateDto?> =
        safeApiCall(tokenInterceptor) {
            supabase.from(TABLE)
                .select {
                    filter { eq("user_id", userId) }
                }
                .decodeList<UserTipStateDto>()
                .firstOrNull()
        }

    private companion object {
        const val TABLE = "user_tip_states"
    }
}
