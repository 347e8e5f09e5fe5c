/*
 * Reads and writes a business's row in the Supabase "customer_settings" table through the
 * postgrest client. Each call runs inside safeApiCall with the token interceptor, so callers
 * receive a NetworkResult instead of handling raw exceptions.
 */
package com.garmenix.project.sources.remote.supabase.storage.customer

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.CustomerSettingsDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from

class CustomerSettingsNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
): CustomerSettingsNetworkDataSource {

    override suspend fun upsertSettings(
        settings: CustomerSettingsDto
    ): NetworkResult<Unit> = safeApiCall(tokenInterceptor) {
        supabase.from(TABLE).upsert(settings) {
            // Conflicts resolve on business_id, so saving settings for a business that already has
            // a row updates that row.
            onConflict = "business_id"
        }
        // Returning Unit drops the upsert's result so the block matches NetworkResult<Unit>.
        Unit
    }

    override suspend fun fetchSettings(
        businessId: String
    ): NetworkResult<CustomerSettingsDto?> = safeApiCall(tokenInterceptor) {
        // firstOrNull gives null when the business has no settings row.
        supabase.from(TABLE).select {
            filter { eq("business_id", businessId) }
        }.decodeList<CustomerSettingsDto>().firstOrNull()
    }

    private companion object {
        const val TABLE = "customer_settings"
    }
}
