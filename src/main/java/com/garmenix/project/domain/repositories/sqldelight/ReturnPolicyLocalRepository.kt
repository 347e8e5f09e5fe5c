package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Local-first store for [ReturnPolicyDomain] — Return Settings.
 */
interface ReturnPolicyLocalRepository {
    /** Reactive read for the current return policy (the defaults when no row exists). */
    fun observePolicy(businessId: String): Flow<ReturnPolicyDomain>

    /** Persist a freshly-edited local payload, marking it unsynced. */
    suspend fun savePolicyUnsynced(policy: ReturnPolicyDomain): DataResult<Unit>

    /**
     * At most one policy per business, returned as a nullable value.
     */
    suspend fun getUnsyncedPolicy(businessId: String): DataResult<ReturnPolicyDomain?>
    suspend fun markPolicySynced(policy: ReturnPolicyDomain): DataResult<Unit>
    /**
     * Failure is keyed by businessId, while success takes the whole policy.
     */
    suspend fun markPolicySyncFailed(businessId: String, error: String): DataResult<Unit>

    /** Save a remote pull. */
    suspend fun savePolicyFromRemote(policy: ReturnPolicyDomain): DataResult<Unit>
}
