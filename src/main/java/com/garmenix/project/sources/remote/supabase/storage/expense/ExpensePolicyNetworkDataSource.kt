/*
 * Declares writing a business's expense policy and reading it back by business id, where a null
 * result means none exists.
 */
package com.garmenix.project.sources.remote.supabase.storage.expense

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.ExpensePolicyDto

interface ExpensePolicyNetworkDataSource {
    suspend fun upsertPolicy(policy: ExpensePolicyDto): NetworkResult<Unit>
    suspend fun fetchPolicy(businessId: String): NetworkResult<ExpensePolicyDto?>
}
