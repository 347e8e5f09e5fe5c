/*
 * Saves and reads return policy rows in the return_policies Supabase table. Each call runs inside
 * safeApiCall with the token interceptor, so errors come back as a NetworkResult. Upserts are
 * keyed by business_id, and a fetch yields that business's row or null.
 */
package com.garmenix.project.sources.remote.supabase.storage.returns

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.ReturnPolicyDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

class ReturnPolicyNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : ReturnPolicyNetworkDataSource {

    /**
     * With both flags on, null and default-valued properties are written as JSON keys instead of
     * being dropped.
     */
    private val json = Json {
        encodeDefaults = true
        explicitNulls = true
    }

    override suspend fun upsertPolicy(policy: ReturnPolicyDto): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            // Encoded with the local Json so defaults and explicit nulls are sent
            supabase.from(POLICIES).upsert(json.encodeToJsonElement(policy).jsonObject) {
                // A repeat upsert for a business updates its existing row instead of inserting
                // another, which requires a unique constraint on business_id.
                onConflict = "business_id"
            }
        }

    override suspend fun fetchPolicy(businessId: String): NetworkResult<ReturnPolicyDto?> =
        safeApiCall(tokenInterceptor) {
            // An empty result decodes to null, and if several rows match, only the first is
            // returned.
            supabase.from(POLICIES)
                .select {
                    filter { eq("business_id", businessId) }
                }
                .decodeList<ReturnPolicyDto>()
                .firstOrNull()
        }

    private companion object {
        const val POLICIES = "return_policies"
    }
}
