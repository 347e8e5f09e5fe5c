/*
 * Records that a business viewed a screen by upserting one row into the business screen view table
 * through the Supabase client. The call runs inside safeApiCall with the token interceptor, and
 * its outcome comes back as a NetworkResult; a completed upsert yields true.
 */
package com.garmenix.project.sources.remote.supabase.storage.screenview

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from

private const val TABLE = "business_screen_views"

class ScreenViewNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : ScreenViewNetworkDataSource {

    override suspend fun recordScreenView(businessId: String, screenKey: String): NetworkResult<Boolean> =
        safeApiCall(tokenInterceptor) {
            // last_viewed_at is left to its default, so the timestamp is taken on the client.
            val row = BusinessScreenViewDto(business_id = businessId, screen_key = screenKey)
            // Upsert keyed on (business_id, screen_key): one `last_viewed_at` row per (business, screen).
            supabase.from(TABLE)
                .upsert(row) {
                    onConflict = "business_id,screen_key"
                }
            true
        }
}
