/*
 * Coordinates facet flow and category changes between a local store and a remote repository in two
 * steps: a local method writes the change as unsynced or soft-deleted, and a matching sync method
 * sends it to the remote repository and records the outcome locally. The sync methods act on local
 * rows by id, so the local write for that id comes first. A remote success marks the local row
 * synced, or removes it for deletes. A remote error marks it sync-failed with the remote message.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.supabase.FacetFlowRepository
import com.garmenix.project.domain.utils.DataResult

class FacetFlowMutationUseCaseImpl(
    private val facetFlowRepository: FacetFlowRepository,
    private val facetFlowLocalRepository: FacetFlowLocalRepository
) : FacetFlowMutationUseCase {

    override suspend fun createFlowLocal(flow: FacetFlowDomain): DataResult<Boolean> =
        facetFlowLocalRepository.insertFacetFlowUnsynced(flow)

    /**
     * Builds a new Success(true) or Error(message) rather than returning the remote result. Any
     * other data the remote result carried is dropped, unlike the update variant below.
     */
    override suspend fun syncFlowCreate(flow: FacetFlowDomain): DataResult<Boolean> {
        return when (val remote = facetFlowRepository.createFlow(flow)) {
            is DataResult.Success -> {
                facetFlowLocalRepository.markFacetFlowSynced(flow.flowId)
                DataResult.Success(true)
            }
            is DataResult.Error -> {
                facetFlowLocalRepository.markFacetFlowSyncFailed(flow.flowId, remote.message)
                DataResult.Error(remote.message)
            }
        }
    }

    override suspend fun updateFlowLocal(flow: FacetFlowDomain): DataResult<Boolean> =
        facetFlowLocalRepository.updateFacetFlowUnsynced(flow)

    /**
     * Returns the remote result object unchanged after recording its outcome locally.
     */
    override suspend fun syncFlowUpdate(flow: FacetFlowDomain): DataResult<Boolean> {
        return when (val remote = facetFlowRepository.updateFlow(flow)) {
            is DataResult.Success -> {
                facetFlowLocalRepository.markFacetFlowSynced(flow.flowId)
                remote
            }
            is DataResult.Error -> {
                facetFlowLocalRepository.markFacetFlowSyncFailed(flow.flowId, remote.message)
                remote
            }
        }
    }

    override suspend fun deleteFlowLocal(flowId: String): DataResult<Boolean> =
        facetFlowLocalRepository.softDeleteFacetFlow(flowId)

    /**
     * On success the local row is deleted outright rather than marked synced. On error the row
     * stays soft-deleted locally and carries the failure message.
     */
    override suspend fun syncFlowDelete(flowId: String, businessId: String): DataResult<Boolean> {
        return when (val remote = facetFlowRepository.deleteFlow(flowId, businessId)) {
            is DataResult.Success -> {
                facetFlowLocalRepository.deleteFacetFlow(flowId)
                remote
            }
            is DataResult.Error -> {
                facetFlowLocalRepository.markFacetFlowSyncFailed(flowId, remote.message)
                remote
            }
        }
    }

    override suspend fun upsertCategoryLocal(category: FacetFlowCategoryDomain): DataResult<Boolean> =
        facetFlowLocalRepository.insertCategoryUnsynced(category)

    /**
     * Same shape as syncFlowCreate: the remote result is rebuilt into Success(true) or
     * Error(message) after the category's local sync state is set.
     */
    override suspend fun syncCategoryCreate(category: FacetFlowCategoryDomain, businessId: String): DataResult<Boolean> {
        return when (val remote = facetFlowRepository.createCategory(category, businessId)) {
            is DataResult.Success -> {
                facetFlowLocalRepository.markCategorySynced(category.id)
                DataResult.Success(true)
            }
            is DataResult.Error -> {
                facetFlowLocalRepository.markCategorySyncFailed(category.id, remote.message)
                DataResult.Error(remote.message)
            }
        }
    }

    /**
     * Passes the remote result through unchanged, as syncFlowUpdate does.
     */
    override suspend fun syncCategoryUpdate(category: FacetFlowCategoryDomain, businessId: String): DataResult<Boolean> {
        return when (val remote = facetFlowRepository.updateCategory(category, businessId)) {
            is DataResult.Success -> {
                facetFlowLocalRepository.markCategorySynced(category.id)
                remote
            }
            is DataResult.Error -> {
                facetFlowLocalRepository.markCategorySyncFailed(category.id, remote.message)
                remote
            }
        }
    }

    /**
     * Every id is soft-deleted even after an earlier one fails, and the first Error in list order
     * is returned. Returns null when all succeed or the list is empty.
     */
    override suspend fun softDeleteCategoriesLocal(idsToDelete: List<String>): DataResult.Error? {
        val errors = idsToDelete.map { deletedId ->
            facetFlowLocalRepository.softDeleteCategory(deletedId)
        }
        return errors.filterIsInstance<DataResult.Error>().firstOrNull()
    }

    override suspend fun syncCategoryDelete(
        categoryId: String,
        flowId: String,
        businessId: String,
        deleteChildren: Boolean,
        idsToDelete: List<String>
    ) {
        // Ids are sent from last to first: for [a, b], b is deleted remotely before a. Each id is
        // handled on its own and a failure does not stop the loop. Nothing is returned, so per-id
        // outcomes are visible only through the local sync state.
        for (deletedId in idsToDelete.asReversed()) {
            when (val remote = facetFlowRepository.deleteCategory(deletedId, flowId, businessId, deleteChildren)) {
                is DataResult.Success -> {
                    facetFlowLocalRepository.deleteCategory(deletedId)
                }
                is DataResult.Error -> {
                    facetFlowLocalRepository.markCategorySyncFailed(deletedId, remote.message)
                }
            }
        }
    }

    /**
     * Local-only step with no matching sync call here.
     */
    override suspend fun moveCategoryRecordsLocal(fromCategoryIds: List<String>, toCategoryId: String): DataResult<Boolean> =
        facetFlowLocalRepository.moveCategoryRecords(fromCategoryIds, toCategoryId)
}
