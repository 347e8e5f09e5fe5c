package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow

interface BusinessLocalRepository {
    suspend fun insertBusiness(business: BusinessDomain): DataResult<Boolean>
    suspend fun updateBusiness(business: BusinessDomain): DataResult<Boolean>
    suspend fun getBusinessById(businessId: String): DataResult<BusinessDomain?>
    suspend fun getBusinessByOwnerId(ownerId: String): DataResult<List<BusinessDomain>>
    suspend fun getAllBusinesses(): DataResult<List<BusinessDomain>>
    suspend fun deleteBusiness(businessId: String): DataResult<Boolean>
    /**
     * Both status and updatedAt are passed as plain strings, so the caller chooses their format.
     */
    suspend fun updateBusinessStatus(
        businessId: String,
        status: String,
        updatedAt: String
    ): DataResult<Boolean>
    fun observeBusiness(businessId: String): Flow<BusinessDomain?>
    fun observeAllBusinesses(): Flow<List<BusinessDomain>>
    /**
     * keepAuthSettings defaults to false, so auth settings are cleared with everything else unless
     * the caller passes true.
     */
    suspend fun clearAllData(keepAuthSettings: Boolean = false)
    /**
     * Counts sales on this device that are not yet synced. Zero means nothing is pending.
     */
    suspend fun countUnsyncedSalesOnDevice(): Long

    /** Stamps [startedAt] as the local trial start only if none is stored yet. */
    suspend fun setLocalTrialStartedIfAbsent(businessId: String, startedAt: Instant): DataResult<Boolean>

    /** Businesses with a local trial start date not yet synced. */
    suspend fun getUnsyncedTrialBusinesses(): DataResult<List<BusinessDomain>>

    /** Marks [businessId]'s locally-stamped trial start as successfully synced. */
    suspend fun markTrialSynced(businessId: String): DataResult<Boolean>

    /** Adopts a remotely-synced trial start date for [businessId]. */
    suspend fun adoptRemoteTrialStart(businessId: String, startedAt: Instant): DataResult<Boolean>
}
