/*
 * Calls the ora_history_window database function through PostgREST RPC for one business. It
 * decodes the rows as HistoryWindowDto and keeps only the first, inside safeApiCall with the token
 * interceptor.
 */
package com.garmenix.project.sources.remote.supabase.storage.history

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.HistoryWindowDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Execute `ora_history_window(p_business_id)` via PostgREST RPC.
 */
internal class HistoryWindowNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : HistoryWindowNetworkDataSource {
    private companion object {
        const val FUNCTION = "ora_history_window"
    }

    override suspend fun fetchWindow(businessId: String): NetworkResult<HistoryWindowDto?> {
        return safeApiCall(tokenInterceptor) {
            val rows = supabase.postgrest
                .rpc(
                    FUNCTION,
                    buildJsonObject {
                        // PostgREST binds RPC arguments by name, so this key must match the
                        // function's parameter name.
                        put("p_business_id", businessId)
                    }
                )
                .decodeList<HistoryWindowDto>()
            // No rows gives a null result, not an error, and any rows after the first are dropped.
            rows.firstOrNull()
        }
    }
}
