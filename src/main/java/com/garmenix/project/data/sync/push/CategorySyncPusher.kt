/*
 * Pushes one business's pending facet flow and category changes (creates, updates and deletes)
 * from the local store to the remote repository. Each public method reads pending rows locally and
 * keeps only those the retry gate reports as due under its own key. It then calls the remote and,
 * on success, marks the local row synced or deletes it and clears the gate. On error it marks the
 * local row failed and records the failure with the gate. Category deletes run one at a time from
 * the highest level down and then re-push each parent flow they touched; category upserts run
 * level by level from the lowest, in concurrent chunks.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.supabase.FacetFlowRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Holds no sync state of its own; what is pending, failed or due lives in the local repositories
 * and the retry gate.
 */
class CategorySyncPusher(
    private val local: SyncLocalRepositories,
    private val remote: SyncRemoteRepositories,
    private val retryGate: SyncRetryGate,
) {

    companion object {
        /**
         * Caps concurrent category pushes within one level; for example 23 due categories at one
         * level run as chunks of 10, 10 and 3, each chunk awaited before the next starts.
         */
        private const val FACET_FLOW_BATCH_SIZE = 10
    }

    /**
     * Read through on every access rather than captured once at construction.
     */
    private val facetFlowLocal: FacetFlowLocalRepository get() = local.facetFlowLocal

    private val facetFlowRemote: FacetFlowRepository get() = remote.facetFlowRemote

    /**
     * Deletes remote categories first and local rows only after the remote succeeds, so a failed
     * remote delete leaves the local row in place to be retried on a later run.
     */
    suspend fun pushPendingCategoryDeletes(businessId: String) {
        val localResult = facetFlowLocal.getPendingDeleteCategories(businessId)
        // A read failure aborts the whole pass; if the result is neither Success nor Error, the
        // logged message is null.
        if (localResult !is DataResult.Success) {
            val error = localResult as? DataResult.Error
            Logger.logError("CategorySyncPusher: pushPendingCategoryDeletes failed to read local pending-delete categories: ${error?.message}")
            return
        }
        // Only categories the gate reports due under the category_deletes key are kept, then
        // sorted by descending level, the reverse of the order pushPendingFacetCategories uses.
        val dueCategories = retryGate.due(
            "category_deletes",
            businessId,
            localResult.data,
        ) { it.id }
            .sortedByDescending { it.level }
        if (dueCategories.isEmpty()) return

        Logger.log("CategorySyncPusher: pushPendingCategoryDeletes ${dueCategories.size} pending", "CategorySyncPusher")

        var success = 0
        var failed = 0
        // Each affected parent flow is collected once, so it is re-pushed a single time.
        val touchedFlowIds = linkedSetOf<String>()

        for (category in dueCategories) {
            // Deletes are sent one after another, not concurrently.
            when (val result = facetFlowRemote.deleteCategory(category.id, category.flowId, businessId)) {
                is DataResult.Error -> {
                    failed++
                    Logger.logError("CategorySyncPusher: pushPendingCategoryDeletes FAILED category=${category.id}: ${result.message}")
                    facetFlowLocal.markCategorySyncFailed(category.id, result.message)
                    // Failures are reported under the category_deletes key, the same key that due
                    // and succeeded use here.
                    retryGate.failed("category_deletes", businessId, category.id, result.message)
                }
                is DataResult.Success -> {
                    // Remote row is deleted; now delete locally.
                    facetFlowLocal.deleteCategory(category.id)
                    retryGate.succeeded("category_deletes", category.id)
                    // Only successful deletes record their flow, so if three categories of one
                    // flow are deleted the flow is updated once, and a flow whose deletes all
                    // failed is not updated.
                    touchedFlowIds.add(category.flowId)
                    success++
                }
            }
        }

        // Re-push each affected parent flow to the remote.
        for (flowId in touchedFlowIds) {
            // A flow that cannot be read locally is skipped. A failed updateFlow is logged, marked
            // failed locally and reported to the retry gate under the facet flow key.
            val flow = (facetFlowLocal.getFacetFlowById(flowId) as? DataResult.Success)?.data ?: continue
            // Uses updateFlow directly with no create fallback; a successful update is neither
            // marked synced locally nor reported to the retry gate.
            val updateResult = facetFlowRemote.updateFlow(flow)
            if (updateResult is DataResult.Error) {
                Logger.logError("CategorySyncPusher: pushPendingCategoryDeletes flow update FAILED flow=$flowId: ${updateResult.message}")
                facetFlowLocal.markFacetFlowSyncFailed(flowId, updateResult.message)
                retryGate.failed("facet_flows", businessId, flowId, updateResult.message)
            }
        }

        // The failed count covers category deletes only; failed flow updates are logged separately
        // above.
        Logger.log("CategorySyncPusher: pushPendingCategoryDeletes done success=$success failed=$failed", "CategorySyncPusher")
    }

    /**
     * Works like pushPendingCategoryDeletes but without level ordering and without any follow-up
     * push of other rows.
     */
    suspend fun pushPendingFacetFlowDeletes(businessId: String) {
        val localResult = facetFlowLocal.getPendingDeleteFacetFlows(businessId)
        if (localResult !is DataResult.Success) {
            val error = localResult as? DataResult.Error
            Logger.logError("CategorySyncPusher: pushPendingFacetFlowDeletes failed to read local pending-delete flows: ${error?.message}")
            return
        }
        val dueFlows = retryGate.due(
            "facet_flow_deletes",
            businessId,
            localResult.data,
        ) { it.flowId }
        if (dueFlows.isEmpty()) return

        Logger.log("CategorySyncPusher: pushPendingFacetFlowDeletes ${dueFlows.size} pending", "CategorySyncPusher")

        var success = 0
        var failed = 0

        for (flow in dueFlows) {
            when (val result = facetFlowRemote.deleteFlow(flow.flowId, businessId)) {
                is DataResult.Error -> {
                    failed++
                    Logger.logError("CategorySyncPusher: pushPendingFacetFlowDeletes FAILED flow=${flow.flowId}: ${result.message}")
                    // The same local failure marker that pushPendingFacetFlows uses, while the
                    // gate key stays facet_flow_deletes.
                    facetFlowLocal.markFacetFlowSyncFailed(flow.flowId, result.message)
                    retryGate.failed("facet_flow_deletes", businessId, flow.flowId, result.message)
                }
                is DataResult.Success -> {
                    // Runs only after the remote delete succeeded.
                    facetFlowLocal.deleteFacetFlow(flow.flowId)
                    retryGate.succeeded("facet_flow_deletes", flow.flowId)
                    success++
                }
            }
        }

        Logger.log("CategorySyncPusher: pushPendingFacetFlowDeletes done success=$success failed=$failed", "CategorySyncPusher")
    }

    /**
     * Any create error triggers the update, whatever its cause, and the create error itself is
     * discarded, so a failure returned here carries the update's message.
     */
    internal suspend fun pushFacetFlow(flow: FacetFlowDomain): DataResult<Boolean> {
        // Try create first; if it fails, fall back to update.
        val createResult = facetFlowRemote.createFlow(flow)
        // Returns Success(true) regardless of what the create call's success value held.
        if (createResult is DataResult.Success) return DataResult.Success(true)
        return facetFlowRemote.updateFlow(flow)
    }

    /**
     * Same create-then-update fallback as pushFacetFlow, with the business id passed to both
     * remote calls.
     */
    internal suspend fun pushFacetCategory(category: FacetFlowCategoryDomain, businessId: String): DataResult<Boolean> {
        val createResult = facetFlowRemote.createCategory(category, businessId)
        if (createResult is DataResult.Success) return DataResult.Success(true)
        return facetFlowRemote.updateCategory(category, businessId)
    }

    suspend fun pushPendingFacetFlows(businessId: String) {
        val localResult = facetFlowLocal.getUnsyncedFacetFlows(businessId)
        if (localResult !is DataResult.Success) {
            val error = localResult as? DataResult.Error
            Logger.log("CategorySyncPusher: pushPendingFacetFlows failed to read local unsynced flows: ${error?.message}", "CategorySyncPusher")
            return
        }
        val dueFlows = retryGate.due(
            "facet_flows",
            businessId,
            localResult.data,
        ) { it.flowId }
        if (dueFlows.isEmpty()) return

        Logger.log("CategorySyncPusher: pushPendingFacetFlows ${dueFlows.size} pending", "CategorySyncPusher")

        // All due flows are pushed concurrently with no batch limit; coroutineScope returns only
        // after every push finishes, and an exception thrown in one cancels the others.
        val results = coroutineScope {
            dueFlows.map { flow ->
                async { flow to pushFacetFlow(flow) }
            }.awaitAll()
        }

        var success = 0
        var failed = 0
        // Results are applied one after another after all pushes have finished, so local marks and
        // gate updates do not run concurrently.
        for ((flow, result) in results) {
            when (result) {
                is DataResult.Success -> {
                    facetFlowLocal.markFacetFlowSynced(flow.flowId)
                    retryGate.succeeded("facet_flows", flow.flowId)
                    success++
                }
                is DataResult.Error -> {
                    failed++
                    Logger.logError("CategorySyncPusher: pushPendingFacetFlows FAILED flow=${flow.flowId}: ${result.message}")
                    facetFlowLocal.markFacetFlowSyncFailed(flow.flowId, result.message)
                    retryGate.failed("facet_flows", businessId, flow.flowId, result.message)
                }
            }
        }

        Logger.log("CategorySyncPusher: pushPendingFacetFlows done success=$success failed=$failed", "CategorySyncPusher")
    }

    suspend fun pushPendingFacetCategories(businessId: String) {
        val localResult = facetFlowLocal.getUnsyncedCategories(businessId)
        if (localResult !is DataResult.Success) {
            val error = localResult as? DataResult.Error
            Logger.logError("CategorySyncPusher: pushPendingFacetCategories failed to read local unsynced categories: ${error?.message}")
            return
        }
        // The list before gate filtering; the start log below reports its size, so 12 pending with
        // 4 due logs 12.
        val pending = localResult.data
        val dueCategories = retryGate.due(
            "facet_categories",
            businessId,
            pending,
        ) { it.id }

        // Process lower levels before higher ones
        val byLevel = dueCategories.groupBy { it.level }.toList().sortedBy { it.first }
        // Empty when the gate reports nothing due, even if categories are still pending.
        if (byLevel.isEmpty()) return

        Logger.log("CategorySyncPusher: pushPendingFacetCategories ${pending.size} pending", "CategorySyncPusher")

        var success = 0
        var failed = 0

        // Levels run in ascending order and each level finishes completely before the next begins,
        // but a category that failed at a lower level does not stop higher levels from being
        // pushed.
        for ((_, categories) in byLevel) {
            for (chunk in categories.chunked(FACET_FLOW_BATCH_SIZE)) {
                val results = coroutineScope {
                    chunk.map { category ->
                        async { category to pushFacetCategory(category, businessId) }
                    }.awaitAll()
                }

                // Applied sequentially after each chunk completes, before the next chunk starts.
                for ((category, result) in results) {
                    when (result) {
                        is DataResult.Success -> {
                            facetFlowLocal.markCategorySynced(category.id)
                            retryGate.succeeded("facet_categories", category.id)
                            success++
                        }
                        is DataResult.Error -> {
                            failed++
                            Logger.logError("CategorySyncPusher: pushPendingFacetCategories FAILED category=${category.id}: ${result.message}")
                            facetFlowLocal.markCategorySyncFailed(category.id, result.message)
                            retryGate.failed("facet_categories", businessId, category.id, result.message)
                        }
                    }
                }
            }
        }

        // Counts cover only the due categories, not the full pending list logged at the start.
        Logger.log("CategorySyncPusher: pushPendingFacetCategories done success=$success failed=$failed", "CategorySyncPusher")
    }
}
