package com.garmenix.project.sources.remote.supabase.storage.featureusage

import com.garmenix.project.sources.remote.models.NetworkResult

/**
 * Results come back wrapped in NetworkResult, so callers must check success or failure before
 * using the returned Int.
 */
interface FeatureUsageNetworkDataSource {

    /**
     * Uploads a batch of feature usage visits to the Supabase backend.
     * Triggers the `record_feature_visits` RPC.
     *
     * @param businessId The associated business ID.
     * @param visits The list of feature usage visit DTOs.
     * @return The integer returned by the RPC.
     */
    suspend fun recordFeatureVisits(
        businessId: String,
        visits: List<FeatureVisitDto>,
    ): NetworkResult<Int>
}
