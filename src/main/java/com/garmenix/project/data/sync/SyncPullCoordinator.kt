/*
 * Copies one business's remote rows into the local store, with one pull method per entity kind,
 * and reports success as a Boolean. Every remote or local read goes through orFail, which logs a
 * DataResult error and turns it into null, so each method can stop with `?: return false`. The
 * public pull* wrappers call their *Internal counterparts, pass a null `since` where the
 * counterpart takes one, and throw away the Boolean. Only orders and products check local pending
 * ids, and only expenses and facet categories delete local rows that the remote lacks. Facet flows
 * also report a failure through the SetSyncState callback.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant
import kotlinx.coroutines.flow.first

/**
 * Prefix for every orFail log line, so a failed pull in the log can be traced back to this
 * coordinator.
 */
private const val ENGINE_TAG = "SyncPullCoordinator"

/**
 * Pulls remote rows of one business into the local cache. Each `*Internal` pull returns whether
 * the fetch and the local save both succeeded; a null `since` reads the whole scope.
 * Rows still pending upload locally are not overwritten by their remote copy.
 */
class SyncPullCoordinator(
    private val local: SyncLocalRepositories,
    private val remote: SyncRemoteRepositories,
    private val orderReconciler: OrderSyncReconciler,
) {
    /**
     * Always runs a full pull and ignores the result, so callers that need to know about success
     * or failure must use the Internal version.
     */
    suspend fun pullOrders(businessId: String) { pullOrdersInternal(businessId, null) }

    suspend fun pullProducts(businessId: String) { pullProductsInternal(businessId, null) }

    suspend fun pullProductUpdates(businessId: String) { pullProductUpdatesInternal(businessId, null) }

    suspend fun pullRawMaterials(businessId: String) { pullRawMaterialsInternal(businessId) }

    suspend fun pullRestockRequests(businessId: String) { pullRestockRequestsInternal(businessId) }

    suspend fun pullSuppliers(businessId: String) { pullSuppliersInternal(businessId) }

    suspend fun pullFacetFlows(businessId: String, setSyncState: SetSyncState) {
        pullFacetFlowsInternal(businessId, setSyncState)
    }

    suspend fun pullUsers(businessId: String) { pullUsersInternal(businessId) }

    suspend fun pullBusiness(businessId: String) { pullBusinessInternal(businessId) }

    /**
     * When `since` is given, only orders changed after it are fetched; otherwise every order of
     * the business is fetched.
     */
    suspend fun pullOrdersInternal(businessId: String, since: Instant?): Boolean {
        val fetched = if (since == null) remote.orderRemote.fetchOrders(businessId)
        else remote.orderRemote.fetchOrdersChangedSince(businessId, since)
        val orders = fetched.orFail("orders") ?: return false
        // If reading the pending ids fails, the method returns false before any write, so a remote
        // copy can never replace a pending local order.
        val pending = local.orderLocal.getUnsyncedOrders(businessId).orFail("unsynced orders")
            ?.map { it.orderId }?.toSet() ?: return false
        // Failures only clear `ok` and do not stop the loop. With 3 fetched orders, one of them
        // pending, the other 2 still get their order, items and payments written even if one step
        // fails.
        var ok = true
        orders.filterNot { it.orderId in pending }.forEach { order ->
            if (local.orderLocal.insertOrder(order) !is DataResult.Success) ok = false
            if (!orderReconciler.cacheOrderItems(order)) ok = false
            if (!orderReconciler.cacheOrderPayments(order)) ok = false
        }
        return ok
    }

    suspend fun pullProductsInternal(businessId: String, since: Instant?): Boolean {
        // The fetch yields a Flow, and `first()` suspends until it emits, then keeps only that
        // first list.
        val products = remote.productRemote.fetchProductItems(businessId, since).orFail("products")?.first()
            ?: return false
        val pending = local.productLocal.getUnsyncedProducts(businessId).orFail("unsynced products")
            ?.map { it.id }?.toSet() ?: return false
        val incoming = products.filterNot { it.id in pending }
        // An empty `incoming` list skips the batch insert and counts as success. For example, if
        // all 5 fetched products are pending, the result is true with nothing written.
        return incoming.isEmpty() || local.productLocal.insertProductsBatch(incoming) is DataResult.Success
    }

    suspend fun pullProductBatchesInternal(businessId: String, since: Instant?): Boolean {
        val batches = remote.productBatchRemote.fetchBusinessProductBatches(businessId, since).orFail("product batches")
            ?: return false
        // No pending-id filter applies here, so every fetched batch goes to the insert.
        return batches.isEmpty() || local.productBatchLocal.insertProductBatchesBatch(batches) is DataResult.Success
    }

    suspend fun pullProductUpdatesInternal(businessId: String, since: Instant?): Boolean {
        val updates = remote.productUpdatesRemote.fetchAllProductUpdates(businessId, since).orFail("product updates")?.first()
            ?: return false
        return updates.isEmpty() || local.productUpdateLocal.insertProductUpdatesBatch(updates) is DataResult.Success
    }

    suspend fun pullProductVariantsInternal(businessId: String, since: Instant?): Boolean {
        val variants = remote.productVariantsRemote.fetchProductVariants(businessId, since).orFail("product variants")
            ?: return false
        return variants.isEmpty() || local.productVariantLocal.insertVariantsSynced(variants) is DataResult.Success
    }

    suspend fun pullVariantAttributeTypesInternal(businessId: String): Boolean {
        val types = remote.productVariantsRemote.fetchVariantAttributeTypes(businessId).orFail("variant attribute types")
            ?: return false
        // `all` stops at the first failed insert, so later types are not saved. An empty list
        // yields true.
        return types.all { local.variantAttributeTypeLocal.insertAttributeTypeSynced(it) is DataResult.Success }
    }

    suspend fun pullStockAdjustmentRequestsInternal(businessId: String): Boolean {
        val requests = remote.productRemote.fetchStockAdjustmentRequests(businessId).orFail("stock adjustments")?.first()
            ?: return false
        // Inserts go one at a time and stop at the first failure. An empty list yields true.
        return requests.all { local.stockAdjustmentRequestLocal.insertStockAdjustmentRequest(it) is DataResult.Success }
    }

    suspend fun pullRawMaterialsInternal(businessId: String): Boolean {
        val materials = remote.rawMaterialRemote.fetchRawMaterials(businessId).orFail("raw materials")?.first()
            ?: return false
        return materials.isEmpty() || local.rawMaterialLocal.insertRawMaterialsBatch(materials) is DataResult.Success
    }

    /** Saves the remote expenses and drops local synced expenses the remote no longer has. */
    suspend fun pullExpensesInternal(businessId: String): Boolean {
        val expenses = remote.expenseRemote.fetch(businessId).orFail("expenses")?.first() ?: return false
        // An empty remote list skips the insert but still reaches the stale-row deletion below.
        if (expenses.isNotEmpty() && local.expenseLocal.insertExpensesBatch(expenses) !is DataResult.Success) return false
        val remoteIds = expenses.map { it.id }.toSet()
        // Stale ids are the locally synced ids minus the remote ids: local {a,b,c} against remote
        // {a,c} leaves {b}. If reading the local ids fails, the set is treated as empty and
        // nothing is deleted. An empty remote list makes every synced local expense stale.
        val stale = (local.expenseLocal.getSyncedExpenseIds(businessId) as? DataResult.Success)?.data.orEmpty() - remoteIds
        return stale.isEmpty() || local.expenseLocal.deleteSyncedExpenses(stale) is DataResult.Success
    }

    suspend fun pullUsersInternal(businessId: String): Boolean {
        val users = remote.userRemote.fetchUsers(businessId).orFail("users") ?: return false
        // Users are saved one by one, and the pull stops at the first failed insert.
        return users.all { local.userLocal.insertUser(it) is DataResult.Success }
    }

    suspend fun pullRolesInternal(businessId: String): Boolean {
        val roles = remote.roleRemote.fetchBusinessRoles(businessId).orFail("roles") ?: return false
        return roles.all { local.roleLocal.insertRole(it) is DataResult.Success }
    }

    suspend fun pullBusinessInternal(businessId: String): Boolean {
        // The single fetched value is stored as one business row.
        val business = remote.businessRemote.getBusinessUsers(businessId).orFail("business") ?: return false
        return local.businessLocal.insertBusiness(business) is DataResult.Success
    }

    suspend fun pullSuppliersInternal(businessId: String): Boolean {
        val suppliers = remote.supplierRemote.fetchSuppliers(businessId).orFail("suppliers") ?: return false
        return suppliers.all { local.supplierLocal.insertSupplierSynced(it) is DataResult.Success }
    }

    suspend fun pullRestockRequestsInternal(businessId: String): Boolean {
        val requests = remote.restockRequestRemote.fetchRestockRequests(businessId).orFail("restock requests")
            ?: return false
        // Returning early avoids calling the line fetch with an empty id list.
        if (requests.isEmpty()) return true
        // One batched call fetches the lines for all request ids, keyed by request id. A request
        // with no entry is stored with an empty line list.
        val lines = remote.restockRequestRemote.fetchRestockRequestLinesBatch(requests.map { it.id })
            .orFail("restock request lines") ?: return false
        // Stops at the first request whose insert fails.
        return requests.all { request ->
            local.restockRequestLocal.insertRestockRequestWithLines(request, lines[request.id].orEmpty()) is DataResult.Success
        }
    }

    /**
     * Saves the remote facet flows and categories, then prunes local categories the remote no
     * longer has. A failure is reported through [setSyncState] without blocking the app.
     */
    suspend fun pullFacetFlowsInternal(businessId: String, setSyncState: SetSyncState): Boolean {
        // Both fetches run before the null check, so each failure gets logged even when the first
        // one fails.
        val flows = remote.facetFlowRemote.fetchFlows(businessId).orFail("facet flows")
        val categories = remote.facetFlowRemote.fetchBusinessCategories(businessId).orFail("facet categories")
        if (flows == null || categories == null) {
            // By the SetSyncState parameter order, this marks the sync as not blocking and not
            // running, at progress 0, with the offline flag set.
            setSyncState(false, false, 0f, "Category sync failed", "Failed to refresh categories from remote", true)
            return false
        }
        // A failed flow insert still lets the categories and pruning below run. Only the returned
        // value reflects the failure.
        val flowsOk = flows.all { local.facetFlowLocal.insertFacetFlow(it) is DataResult.Success }
        val categoriesOk = categories.isEmpty() ||
            local.facetFlowLocal.insertCategoriesFromRemote(categories) is DataResult.Success
        // The flows' root rows share the category table, so they count as present remotely too.
        val remoteIds = categories.map { it.id }.toSet() + flows.map { it.flowId }
        // Pruning runs even when an insert above failed, and its result is combined into the
        // return value.
        val pruned = local.facetFlowLocal.pruneCategoriesMissingRemotely(businessId, remoteIds)
        return flowsOk && categoriesOk && pruned is DataResult.Success
    }

    /**
     * Success passes its data through. An Error is logged with its message and becomes null, which
     * callers treat as a failed pull.
     */
    private fun <T> DataResult<T>.orFail(label: String): T? = when (this) {
        is DataResult.Success -> data
        is DataResult.Error -> {
            Logger.logError("$ENGINE_TAG: pull $label failed: $message")
            null
        }
    }
}

/** The sync-state setter handed in by the engine (blocking, running, progress, message, error, offline). */
typealias SetSyncState = (Boolean, Boolean, Float, String, String?, Boolean) -> Unit
