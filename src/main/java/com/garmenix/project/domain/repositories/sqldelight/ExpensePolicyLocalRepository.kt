package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Local cache for the per-business expense policy.
 * Reads are reactive; writes either replace the stored policy with the remote
 * copy or change its sync state.
 */
interface ExpensePolicyLocalRepository {
    fun observePolicy(businessId: String): Flow<ExpensePolicyDomain>

    /** Persist an owner edit and mark it unsynced. */
    suspend fun savePolicyUnsynced(policy: ExpensePolicyDomain): DataResult<Unit>

    /**
     * The payload is nullable, so a success result may still carry no pending policy for the
     * business.
     */
    suspend fun getUnsyncedPolicy(businessId: String): DataResult<ExpensePolicyDomain?>
    suspend fun markPolicySynced(policy: ExpensePolicyDomain): DataResult<Unit>
    /**
     * Keyed by businessId with a free-form error, whereas markPolicySynced takes the whole policy.
     */
    suspend fun markPolicySyncFailed(businessId: String, error: String): DataResult<Unit>

    /** Replace the stored policy with the remote copy. */
    suspend fun savePolicyFromRemote(policy: ExpensePolicyDomain): DataResult<Unit>
}
