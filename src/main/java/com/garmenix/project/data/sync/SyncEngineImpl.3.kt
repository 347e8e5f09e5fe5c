package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Push and pull calls are forwarded to the pushers and the pull coordinator, and only syncAllAsync
 * launches work in scope.
 */
class SyncEngineImpl(
    private val supabaseWrapper: SupabaseWrapper,
    private val databaseQueries: BiasharaQueries,
    private val online: () -> Boolean,
    private val scope: CoroutineScope,
    private val repositories: SyncRepositories = SyncRepositories(
        productsFlow = { error("Product flow is not configured for isolated SyncEngine tests") },
        suppliersFlow = { error("Supplier flow is not configured for isolated SyncEngine tests") }
    ),
    private val businessContextProvider: BusinessContextProvider = object : BusinessContextProvider {
        // The default provider holds a fresh BusinessContextState and never changes it.
        override val state: kotlinx.coroutines.flow.StateFlow<BusinessContextState> =
            kotlinx.coroutines.flow.MutableStateFlow(BusinessContextState())
        // Refresh ignores force and echoes the current state's ids, always flagged as cached.
        override suspend fun refresh(force: Boolean) = BusinessContextResult(
            businessId = state.value.businessId,
            userId = state.value.userId,
            usedCache = true
        )
    }
) : SyncEngine {

    // Built on first use, so constructing the engine creates no pushers.
    private val pushers: SyncPushers by lazy {
        SyncPushers(supabaseWrapper, databaseQueries, online)
    }

    private val pullCoordinator: SyncPullCoordinator by lazy {
        SyncPullCoordinator(supabaseWrapper, databaseQueries)
    }

    /** The most recently launched background sync job. */
    private var activeSyncJob: Job? = null

    override fun syncAllAsync(businessId: String) {
        // A blank id launches nothing and leaves activeSyncJob unchanged.
        if (businessId.isBlank()) return
        Logger.log("SyncEngineImpl: syncAllAsync launching businessId=$businessId", "SyncEngineImpl")
        val job = scope.launch {
            // Failures are logged here rather than rethrown into the shared scope.
            try {
                syncAll(businessId)
            } catch (e: Exception) {
                Logger.logError("SyncEngineImpl: syncAllAsync CRASHED: ${e.message}", e)
            }
        }
        // A newer launch replaces this reference without cancelling the earlier job, so several
        // syncs can run at once.
        activeSyncJob = job
        job.invokeOnCompletion {
            // Clear only if this is still the latest job, so an older job finishing does not drop
            // the reference to a newer one.
            if (activeSyncJob === job) activeSyncJob = null
        }
    }

    override suspend fun getPendingChangesCount(businessId: String): Int {
        // A blank id reports zero without querying the database.
        if (businessId.isBlank()) return 0
        return pushers.pendingChanges.countPendingLocalChanges(businessId)
    }

    override suspend fun pushPendingOrders(businessId: String) {
        pushers.orders.pushPendingOrders(businessId)
    }

    override suspend fun pushPendingProducts(businessId: String) {
        pushers.products.pushPendingProducts(businessId)
    }

    override suspend fun pushPendingProductUpdates(businessId: String) {
        pushers.products.pushPendingProductUpdates(businessId)
    }

    override suspend fun pushPendingProductBatches(businessId: String) {
        pushers.products.pushPendingProductBatches(businessId)
    }

    override suspend fun pushPendingPayments(businessId: String) {
        pushers.orders.pushPendingPayments(businessId)
    }

    override suspend fun pushPendingRawMaterials(businessId: String) {
        pushers.products.pushPendingRawMaterials(businessId)
    }

    override suspend fun pushPendingRestockRequests(businessId: String) {
        pushers.supply.pushPendingRestockRequests(businessId)
    }

    override suspend fun pushPendingSuppliers(businessId: String) {
        pushers.supply.pushPendingSuppliers(businessId)
    }

    override suspend fun pullRemoteData(businessId: String) {
        refreshRemoteData(businessId)
    }

    override suspend fun pullOrders(businessId: String) {
        pullCoordinator.pullOrders(businessId)
    }

    override suspend fun pullProducts(businessId: String) {
        pullCoordinator.pullProducts(businessId)
    }

    override suspend fun pullProductUpdates(businessId: String) {
        pullCoordinator.pullProductUpdates(businessId)
    }

    override suspend fun pullRawMaterials(businessId: String) {
        pullCoordinator.pullRawMaterials(businessId)
    }

    override suspend fun pullRestockRequests(businessId: String) {
        pullCoordinator.pullRestockRequests(businessId)
    }

    override suspend fun pullSuppliers(businessId: String) {
        pullCoordinator.pullSuppliers(businessId)
    }

    override suspend fun pullFacetFlows(businessId: String) {
        pullCoordinator.pullFacetFlows(businessId, ::ensureFacetFlowTablesAvailable)
    }

    override suspend fun pullUsers(businessId: String) {
        pullCoordinator.pullUsers(businessId)
    }

    override suspend fun pullBusiness(businessId: String) {
        pullCoordinator.pullBusiness(businessId)
    }
}
