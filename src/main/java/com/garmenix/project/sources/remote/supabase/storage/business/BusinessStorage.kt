/*
 * Declares the remote contract for business records: every call except observe suspends and wraps
 * its outcome in NetworkResult, while observe streams one business by id.
 */
package com.garmenix.project.sources.remote.supabase.storage.business

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.BusinessDto
import com.garmenix.project.sources.remote.supabase.models.MembershipBusinessRowDto

import kotlin.time.Instant

import kotlinx.coroutines.flow.Flow

/**
 * Create business
 * Get business(es) (from user or business)
 * Delete business
 */
interface BusinessStorage {
    suspend fun create(business: BusinessDto): NetworkResult<BusinessDto>
    suspend fun get(id: String): NetworkResult<BusinessDto>
    /**
     * Returns membership rows for the owner rather than BusinessDto values, unlike get.
     */
    suspend fun getAllBusinesses(ownerId: String): NetworkResult<List<MembershipBusinessRowDto>>
    suspend fun syncOwnerMemberships(ownerId: String): NetworkResult<Int>
    suspend fun update(business: BusinessDto): NetworkResult<Boolean>
    suspend fun delete(id: String): NetworkResult<Boolean>
    /**
     * Emits bare values without a NetworkResult wrapper, and elements are nullable, so collectors
     * must handle null.
     */
    fun observe(id: String): Flow<BusinessDto?>
    /**
     * Entries may be null, so callers must drop them.
     */
    suspend fun getBusinessIdsFromOwnerId(userId: String): NetworkResult<List<String?>>
    suspend fun startTrial(businessId: String, startedAt: Instant): NetworkResult<Instant>
}
