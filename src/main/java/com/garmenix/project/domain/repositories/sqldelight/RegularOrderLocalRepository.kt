package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Local-first store for [RegularOrderDomain] (recurring-order settings per
 * customer).
 */
interface RegularOrderLocalRepository {
    /** Reactive list of all regular-order settings rows for the business. */
    fun observeRegularOrders(businessId: String): Flow<List<RegularOrderDomain>>

    /** Reactive read for a single customer's regular-order settings. */
    fun observeForCustomer(customerId: String): Flow<RegularOrderDomain?>

    /** Persist a freshly-edited local payload, marking it unsynced. */
    suspend fun saveUnsynced(order: RegularOrderDomain): DataResult<Unit>

    /**
     * Unlike branding and policy, unsynced rows come back as a list. Failure is keyed by row id,
     * not business id.
     */
    suspend fun getUnsynced(businessId: String): DataResult<List<RegularOrderDomain>>
    suspend fun markSynced(order: RegularOrderDomain): DataResult<Unit>
    suspend fun markSyncFailed(id: String, error: String): DataResult<Unit>

    /** Save a remote pull. */
    suspend fun saveFromRemote(orders: List<RegularOrderDomain>): DataResult<Unit>
}
