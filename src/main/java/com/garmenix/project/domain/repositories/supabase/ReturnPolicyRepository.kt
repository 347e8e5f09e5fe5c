package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * The remote gateway for the per-business return policy.
 */
interface ReturnPolicyRepository {
    /**
     * Persists [policy] to the business's remote row.
     */
    suspend fun pushPolicy(policy: ReturnPolicyDomain): DataResult<Unit>

    /** The business's remote policy, or null when none has been pushed. */
    suspend fun fetchPolicy(businessId: String): DataResult<ReturnPolicyDomain?>
}
