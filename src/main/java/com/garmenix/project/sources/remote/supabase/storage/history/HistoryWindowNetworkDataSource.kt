package com.garmenix.project.sources.remote.supabase.storage.history

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.HistoryWindowDto

/**
 * Network data source contract for fetching history window data from Supabase RPC.
 */
interface HistoryWindowNetworkDataSource {
    /** Fetch the history window for a business via RPC. */
    suspend fun fetchWindow(businessId: String): NetworkResult<HistoryWindowDto?>
}
