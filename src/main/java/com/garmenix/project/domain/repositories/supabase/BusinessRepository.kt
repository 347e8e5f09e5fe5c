/*
 * Declares remote business operations. Creation returns the stored business, updates report a
 * flag, and a Flow observes one business. Lookups list the businesses of an owner or the business
 * ids of a user.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow

interface BusinessRepository {
    suspend fun createBusiness(business: BusinessDomain): DataResult<BusinessDomain>
    suspend fun updateBusiness(business: BusinessDomain): DataResult<Boolean>
    fun observeBusiness(businessId: String): Flow<BusinessDomain?>
    suspend fun getBusinessUsers(businessId: String): DataResult<BusinessDomain>
    suspend fun getBusinessIdFromUser(userId: String): DataResult<List<String>>
    suspend fun getAllBusinesses(ownerId: String): DataResult<List<BusinessDomain>>
    /**
     * The result is an Int count rather than the memberships themselves.
     */
    suspend fun syncOwnerMemberships(ownerId: String): DataResult<Int>

    /** Starts the trial for [businessId]. */
    suspend fun startTrial(businessId: String, startedAt: Instant): DataResult<Instant>
}
