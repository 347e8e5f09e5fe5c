/*
 * Declares the remote operations for a business's return policy: saving one policy and fetching it
 * back by business id.
 */
package com.garmenix.project.sources.remote.supabase.storage.returns

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.ReturnPolicyDto

interface ReturnPolicyNetworkDataSource {
    suspend fun upsertPolicy(policy: ReturnPolicyDto): NetworkResult<Unit>
    suspend fun fetchPolicy(businessId: String): NetworkResult<ReturnPolicyDto?>
}
