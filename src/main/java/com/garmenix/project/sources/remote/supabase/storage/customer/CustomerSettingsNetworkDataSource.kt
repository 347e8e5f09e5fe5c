/*
 * Declares the remote operations for customer settings: upsert one settings record, or fetch a
 * business's settings, where the fetched value may be null.
 */
package com.garmenix.project.sources.remote.supabase.storage.customer

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.CustomerSettingsDto

interface CustomerSettingsNetworkDataSource {
    suspend fun upsertSettings(settings: CustomerSettingsDto): NetworkResult<Unit>

    suspend fun fetchSettings(businessId: String): NetworkResult<CustomerSettingsDto?>
}
