/*
 * Uploads locally pending suppliers and restock requests, and their pending deletions, to the
 * remote repositories for one business. Each public method follows the same path: read the pending
 * rows locally, let SyncRetryGate keep those that are due under that method's key, push them, then
 * mark each row locally as synced, failed or deleted and report the outcome to the gate. Upserts
 * first fetch the remote rows to choose between create and update, and run in concurrent batches
 * of ten; deletions run one at a time. Restock requests also check the remote catalog ids so that
 * only lines for products already present remotely are sent.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.SupplierLocalRepository
import com.garmenix.project.domain.repositories.supabase.RestockRequestRepository
import com.garmenix.project.domain.repositories.supabase.SupplierRemoteRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private const val TAG = "SupplySyncPusher"

/**
 * Holds no mutable state. The repositories are reached through the getters at the end of the
 * class, and the internal ones are also used by the top-level push functions.
 */
class SupplySyncPusher(
    private val local: SyncLocalRepositories,
    private val remote: SyncRemoteRepositories,
    private val retryGate: SyncRetryGate,
    private val remoteCatalogIds: RemoteCatalogIds
) {
    /**
     * A failure to read local rows or to fetch the remote list ends the run before any upload,
     * leaving every row pending for a later call.
     */
    suspend fun pushPendingSuppliers(businessId: String) {
        val localPendingResult = supplierLocal.getUnsyncedSuppliers(businessId)
        if (localPendingResult !is DataResult.Success) {
            val error = (localPendingResult as? DataResult.Error)?.message
            Logger.logError("SupplySyncPusher: pushPendingSuppliers failed to read local unsynced suppliers: $error")
            return
        }

        // Only the rows the gate returns are pushed now, keyed by "suppliers", the business id and
        // each supplier id.
        val localPending = retryGate.due("suppliers", businessId, localPendingResult.data) { it.id }
        if (localPending.isEmpty()) return

        Logger.log("SupplySyncPusher: pushPendingSuppliers ${localPending.size} pending", "SupplySyncPusher")
        val existingRemoteResult = supplierRemote.fetchSuppliers(businessId)
        // Indexing by id lets each push choose update over create. Without the remote list every
        // supplier would be treated as new, so a failed fetch stops the run.
        val existingRemote = when (existingRemoteResult) {
            is DataResult.Success -> existingRemoteResult.data.associateBy { it.id }
            is DataResult.Error -> {
                Logger.logError("SupplySyncPusher: pushPendingSuppliers aborted because fetchSuppliers failed: ${existingRemoteResult.message}")
                return
            }
        }

        // Upload in batches of 10, each batch concurrently, then record the outcomes one by one.
        localPending.chunked(10).forEach { chunk ->
            // A supplier that already exists remotely is updated, a new one is created.
            val chunkResults = coroutineScope { pushSupplierChunk(chunk, existingRemote, this@SupplySyncPusher) }
            // Outcomes are handled one by one after the whole chunk has finished, so the local
            // writes and gate updates in this method run one at a time.
            chunkResults.forEach { (supplier, result) ->
                when (result) {
                    is DataResult.Success -> {
                        supplierLocal.markSupplierSynced(supplier.id)
                        retryGate.succeeded("suppliers", supplier.id)
                        Logger.log("SupplySyncPusher: pushPendingSuppliers SYNCED supplier=${supplier.id}", "SupplySyncPusher")
                    }

                    is DataResult.Error -> {
                        Logger.logError("SupplySyncPusher: pushPendingSuppliers FAILED supplier=${supplier.id}: ${result.message}")
                        // A null error message is stored as an empty string.
                        supplierLocal.markSupplierSyncFailed(supplier.id, result.message ?: "")
                        retryGate.failed("suppliers", businessId, supplier.id, result.message)
                    }
                }
            }
        }

        Logger.log("SupplySyncPusher: pushPendingSuppliers done, processed ${localPending.size}", "SupplySyncPusher")
    }

    /**
     * Deletes each supplier remotely first and only then locally. A failed remote delete keeps the
     * local row, marks it failed and reports it to the gate, so the deletion can be tried again.
     */
    suspend fun pushPendingSupplierDeletions(businessId: String) {
        val pendingDeletesResult = supplierLocal.getPendingDeleteSuppliers(businessId)
        if (pendingDeletesResult !is DataResult.Success) {
            val error = (pendingDeletesResult as? DataResult.Error)?.message
            Logger.logError("SupplySyncPusher: pushPendingSupplierDeletions failed to read local pending-delete suppliers: $error")
            return
        }

        val pendingDeletes = retryGate.due("supplier_deletes", businessId, pendingDeletesResult.data) { it.id }
        if (pendingDeletes.isEmpty()) return

        Logger.log("SupplySyncPusher: pushPendingSupplierDeletions ${pendingDeletes.size} pending", "SupplySyncPusher")
        // These counters only feed the final log line.
        var deleted = 0
        var failed = 0
        pendingDeletes.forEach { supplier ->
            when (val deleteResult = supplierRemote.deleteSupplier(supplier.id, businessId)) {
                is DataResult.Success -> {
                    // The local row is removed only after the remote delete succeeds, so an
                    // interruption between the two leaves the row pending and the remote delete is
                    // tried again.
                    supplierLocal.deleteSupplier(supplier.id)
                    retryGate.succeeded("supplier_deletes", supplier.id)
                    deleted++
                }

                is DataResult.Error -> {
                    failed++
                    Logger.logError("SupplySyncPusher: pushPendingSupplierDeletions FAILED supplier=${supplier.id}: ${deleteResult.message}")
                    supplierLocal.markSupplierSyncFailed(supplier.id, deleteResult.message ?: "")
                    retryGate.failed("supplier_deletes", businessId, supplier.id, deleteResult.message)
                }
            }
        }

        Logger.log("SupplySyncPusher: pushPendingSupplierDeletions done success=$deleted failed=$failed", "SupplySyncPusher")
    }

    /**
     * Follows the same flow as pushPendingSuppliers, plus a catalog id check and a second remote
     * call per request for its lines.
     */
    suspend fun pushPendingRestockRequests(businessId: String) {
        val localPendingResult = restockRequestLocal.getUnsyncedRestockRequests(businessId)
        if (localPendingResult !is DataResult.Success) {
            val error = (localPendingResult as? DataResult.Error)?.message
            Logger.logError("SupplySyncPusher: pushPendingRestockRequests failed to read local unsynced requests: $error")
            return
        }

        val localPending = retryGate.due("restock_requests", businessId, localPendingResult.data) { it.id }
        if (localPending.isEmpty()) return

        Logger.log("SupplySyncPusher: pushPendingRestockRequests ${localPending.size} pending", "SupplySyncPusher")
        val existingRemoteResult = restockRequestRemote.fetchRestockRequests(businessId)
        val existingRemote = when (existingRemoteResult) {
            is DataResult.Success -> existingRemoteResult.data.associateBy { it.id }
            is DataResult.Error -> {
                Logger.logError("SupplySyncPusher: pushPendingRestockRequests aborted because fetchRestockRequests failed: ${existingRemoteResult.message}")
                return
            }
        }
        // Ids are gathered once across all pending requests and split by isVariant, so the catalog
        // is queried twice per run rather than once per request. Example: lines (p1, product),
        // (v7, variant) and (null) ask for products [p1] and variants [v7]; the null line is left
        // out of both queries and later kept by the filter.
        val pendingLines = localPending.flatMap { it.items }
        val productIds = remoteCatalogIds.fetchRemoteProductIds(
            businessId,
            pendingLines.filter { !it.isVariant }.mapNotNull { it.productId }
        )
        val variantIds = remoteCatalogIds.fetchRemoteVariantIds(
            businessId,
            pendingLines.filter { it.isVariant }.mapNotNull { it.productId }
        )

        // Upload in batches of 10, each batch concurrently, then sync lines and record the outcomes one by one.
        localPending.chunked(10).forEach { chunk ->
            // Lines whose product or variant is not remote yet are left out, using the remote ID
            // sets fetched above.
            val chunkResults = coroutineScope {
                // Variant ids are passed before product ids, matching the parameter order of
                // pushRestockRequestChunk.
                pushRestockRequestChunk(chunk, existingRemote, this@SupplySyncPusher, variantIds, productIds)
            }
            chunkResults.forEach { (request, result) ->
                when (result) {
                    is DataResult.Success -> {
                        // A request counts as synced only when both the header upsert and the line
                        // sync succeed. If the lines fail, the header has already been written
                        // remotely, but the request is marked failed and is pushed again in full
                        // on a later run. Only the version pushed is marked synced: a change
                        // saved meanwhile (a received status) stays pending.
                        val lineSyncResult = restockRequestRemote.syncRestockRequestLines(result.data)
                        when (lineSyncResult) {
                            is DataResult.Success -> {
                                // A line left out because its product or variant is not remote yet keeps
                                // the request pending, so it is pushed again on a later run. The pushed
                                // request holds only the kept lines, so it is compared with the local one.
                                val hasSkippedLine = chunk.first { it.id == request.id }.items.size != request.items.size
                                if (hasSkippedLine) {
                                    restockRequestLocal.markRestockRequestSyncFailed(request.id, "Lines waiting for product sync")
                                    retryGate.failed("restock_requests", businessId, request.id, "Lines waiting for product sync")
                                    // This leaves only the current pair; the loop goes on with the
                                    // next request in the chunk.
                                    return@forEach
                                }
                                restockRequestLocal.markRestockRequestSynced(request.id, request.updatedAt)
                                retryGate.succeeded("restock_requests", request.id)
                                Logger.log("SupplySyncPusher: pushPendingRestockRequests SYNCED request=${request.id}", "SupplySyncPusher")
                            }

                            is DataResult.Error -> {
                                // Line sync failed after the header was written, so the request
                                // stays failed and is retried in full.
                                restockRequestLocal.markRestockRequestSyncFailed(request.id, lineSyncResult.message ?: "")
                                retryGate.failed("restock_requests", businessId, request.id, lineSyncResult.message)
                            }
                        }
                    }

                    is DataResult.Error -> {
                        // The header push failed, so its lines were never sent.
                        Logger.logError("SupplySyncPusher: pushPendingRestockRequests FAILED request=${request.id}: ${result.message}")
                        restockRequestLocal.markRestockRequestSyncFailed(request.id, result.message ?: "")
                        retryGate.failed("restock_requests", businessId, request.id, result.message)
                    }
                }
            }
        }

        Logger.log("SupplySyncPusher: pushPendingRestockRequests done, processed ${localPending.size}", "SupplySyncPusher")
    }

    /**
     * Mirrors pushPendingSupplierDeletions: remote delete first, then local removal, and on
     * failure the row is marked failed and reported to the gate under "restock_request_deletes".
     */
    suspend fun pushPendingRestockRequestDeletions(businessId: String) {
        val pendingDeletesResult = restockRequestLocal.getPendingDeleteRestockRequests(businessId)
        if (pendingDeletesResult !is DataResult.Success) {
            val error = (pendingDeletesResult as? DataResult.Error)?.message
            Logger.logError("SupplySyncPusher: pushPendingRestockRequestDeletions failed to read local pending-delete requests: $error")
            return
        }

        val pendingDeletes = retryGate.due("restock_request_deletes", businessId, pendingDeletesResult.data) { it.id }
        if (pendingDeletes.isEmpty()) return

        Logger.log("SupplySyncPusher: pushPendingRestockRequestDeletions ${pendingDeletes.size} pending", "SupplySyncPusher")
        var deleted = 0
        var failed = 0
        pendingDeletes.forEach { request ->
            when (val deleteResult = restockRequestRemote.deleteRestockRequest(request.id, businessId)) {
                is DataResult.Success -> {
                    // The local row is removed only after the remote delete succeeds, so a failure
                    // leaves it available for another attempt.
                    restockRequestLocal.deleteRestockRequest(request.id)
                    retryGate.succeeded("restock_request_deletes", request.id)
                    deleted++
                }

                is DataResult.Error -> {
                    failed++
                    Logger.logError("SupplySyncPusher: pushPendingRestockRequestDeletions FAILED request=${request.id}: ${deleteResult.message}")
                    restockRequestLocal.markRestockRequestSyncFailed(request.id, deleteResult.message ?: "")
                    retryGate.failed("restock_request_deletes", businessId, request.id, deleteResult.message)
                }
            }
        }

        Logger.log("SupplySyncPusher: pushPendingRestockRequestDeletions done success=$deleted failed=$failed", "SupplySyncPusher")
    }

    /**
     * Getters rather than stored fields, so each use reads the repository currently held by local
     * or remote.
     */
    private val supplierLocal: SupplierLocalRepository get() = local.supplierLocal
    internal val supplierRemote: SupplierRemoteRepository get() = remote.supplierRemote
    private val restockRequestLocal: RestockRequestLocalRepository get() = local.restockRequestLocal
    internal val restockRequestRemote: RestockRequestRepository get() = remote.restockRequestRemote
}
