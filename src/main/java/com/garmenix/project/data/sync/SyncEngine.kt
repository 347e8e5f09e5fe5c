/*
 * Declares the offline-first sync contract that callers work against, keyed by business id
 * throughout. It exposes an observable sync state for the UI and whole-cycle operations. It also
 * declares one push and one pull operation for each kind of data, plus a pull limited to named
 * tables. Push operations send local changes to the remote side. Pull operations bring remote data
 * into the local store.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.data.sync.models.EssentialsResult
import com.garmenix.project.data.sync.models.SyncState
import kotlinx.coroutines.flow.StateFlow

/**
 * Offline-first synchronization between the local cache and the remote backend.
 */
interface SyncEngine {
    // ==========================================================================
    // SYNC STATUS
    // ==========================================================================

    /**
     * Observable sync state for UI.
     */
    val syncState: StateFlow<SyncState>

    // ==========================================================================
    // SYNC OPERATIONS
    // ==========================================================================

    suspend fun ensureEssentialsReady(businessId: String): EssentialsResult

    /**
     * Returns a yes or no decision for the business rather than performing the bootstrap itself.
     */
    suspend fun shouldBootstrapFromRemote(businessId: String): Boolean

    /**
     * Perform a full sync cycle for the business.
     */
    suspend fun syncAll(businessId: String)

    /**
     * Covers all pending local changes, while the per-table push methods below each cover a single
     * kind of data.
     */
    suspend fun pushPendingChanges(businessId: String)

    /**
     * Not suspending, so callers outside a coroutine can start it, but it returns nothing to await
     * or inspect.
     */
    fun syncAllAsync(businessId: String)

    /**
     * Number of local changes not yet synced.
     */
    suspend fun getPendingChangesCount(businessId: String): Int

    suspend fun pushPendingOrders(businessId: String)

    suspend fun pushPendingProducts(businessId: String)

    suspend fun pushPendingProductUpdates(businessId: String)

    suspend fun pushPendingProductBatches(businessId: String)

    suspend fun pushPendingPayments(businessId: String)

    suspend fun pushPendingRawMaterials(businessId: String)

    suspend fun pushPendingRestockRequests(businessId: String)

    suspend fun pushPendingSuppliers(businessId: String)

    /**
     * Pulls without a table filter, unlike pullChangedTables, which takes an explicit set of table
     * names.
     */
    suspend fun pullRemoteData(businessId: String)

    /**
     * Pull only the given tables.
     */
    suspend fun pullChangedTables(businessId: String, tables: Set<String>)

    /**
     * Each pull method below targets a single kind of data for the given business.
     */
    suspend fun pullOrders(businessId: String)

    suspend fun pullProducts(businessId: String)

    suspend fun pullProductUpdates(businessId: String)

    suspend fun pullRawMaterials(businessId: String)

    suspend fun pullRestockRequests(businessId: String)

    suspend fun pullSuppliers(businessId: String)

    suspend fun pullFacetFlows(businessId: String)

    suspend fun pullUsers(businessId: String)

    suspend fun pullBusiness(businessId: String)
}
