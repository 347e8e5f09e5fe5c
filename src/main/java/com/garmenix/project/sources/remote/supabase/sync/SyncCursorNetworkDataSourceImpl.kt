/*
 * Answers cursor probes through Supabase: the server's current time from an RPC, and whether a
 * table holds any row for a business updated after a given instant. Both calls run inside
 * safeApiCall with the token interceptor, and each result comes back as a NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.sync

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlin.time.Instant
import kotlinx.serialization.json.JsonObject

class SyncCursorNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : SyncCursorNetworkDataSource {

    override suspend fun fetchServerNow(): NetworkResult<Instant> = safeApiCall(tokenInterceptor) {
        val rpc = supabase.postgrest.rpc("ora_server_now")
        rpc.decodeAs<Instant>()
    }

    override suspend fun hasChangesSince(table: String, businessId: String, since: Instant): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        val rows = supabase.from(table).select(columns = Columns.list("business_id")) {
            filter {
                eq("business_id", businessId)
                // The comparison is a strict greater-than on the string form of since, so a row
                // stamped exactly at the cursor is not counted.
                gt("server_updated_at", since.toString())
            }
            // Only existence matters, so one row is enough to answer true.
            limit(1)
        }
        rows.decodeList<JsonObject>().isNotEmpty()
    }
}
