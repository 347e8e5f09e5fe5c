/*
 * Sends a business's batch of feature-visit records to the Supabase backend in one Postgres RPC
 * call and returns the integer the call replies with. The visits are turned into a JSON array and
 * packed with the business id into a single object of named parameters. The request and the
 * decoding of its reply both run inside safeApiCall with the token interceptor, so the caller gets
 * a NetworkResult rather than a raw value.
 */
package com.garmenix.project.sources.remote.supabase.storage.featureusage

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

private const val RECORD_FEATURE_VISITS = "record_feature_visits"

class FeatureUsageNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : FeatureUsageNetworkDataSource {

    private val json = Json {
        // Properties that hold default values are still written out, so each visit object carries
        // every key.
        encodeDefaults = true
    }

    override suspend fun recordFeatureVisits(
        businessId: String,
        visits: List<FeatureVisitDto>,
    ): NetworkResult<Int> = safeApiCall(tokenInterceptor) {
        supabase.postgrest
            .rpc(
                RECORD_FEATURE_VISITS,
                parameters = buildJsonObject {
                    put("p_business_id", businessId)
                    put("p_visits", json.encodeToJsonElement(visits))
                },
            )
            .decodeAs<Int>()
    }
}
