/*
 * Declares push and fetch of the single expense policy row of a business; fetch yields a nullable
 * value.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.utils.DataResult

/** One governance-settings row per business. */
interface ExpensePolicyRepository {
    suspend fun pushPolicy(policy: ExpensePolicyDomain): DataResult<Unit>
    suspend fun fetchPolicy(businessId: String): DataResult<ExpensePolicyDomain?>
}
