package com.garmenix.project.ui.screens.inventory.facet

import cafe.adriel.voyager.core.model.screenModelScope

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel

import kotlinx.coroutines.launch

// ========================================
// SCREEN MODEL
// ========================================

/**
 * ScreenModel for Facet Flow management with optimistic updates and offline support.
 *
 * Category deletion follows the pattern:
 * 1. Optimistic local update (instant UI feedback)
 * 2. Network sync (if online)
 * 3. Retry on failure
 */
class FacetFlowScreenModel(
    private val mutationUseCase: FacetFlowMutationUseCase,
    private val categoryFetcher: FacetFlowCategoryFetcher,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>() {
    internal fun deleteCategory(
        categoryId: String,
        flowId: String,
        businessId: String,
        deleteChildren: Boolean,
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                val flowCategories = categoryFetcher.getAllCategoriesForBusiness(businessId)
                // The category can be missing. Then no children are reparented, records move to a
                // null parent, and the snackbar says "Category".
                val category = flowCategories.firstOrNull { it.id == categoryId }
                // One timestamp is shared by the moved children and the touched flow.
                val updatedAt = OraClock.now().toEpochMilliseconds()
                val deletedIds =
                    if (deleteChildren) {
                        // The deleted category's own id comes first, followed by its descendants.
                        listOf(categoryId) + categoryFetcher.collectDescendantCategoryIds(categoryId)
                    } else {
                        listOf(categoryId)
                    }
                // Children that are kept move up to the deleted category's parent and level.
                val updatedChildren =
                    if (!deleteChildren && category != null) {
                        flowCategories
                            .filter { it.parentCategoryId == categoryId }
                            .map { child ->
                                child.copy(
                                    parentCategoryId = category.parentCategoryId,
                                    level = category.level,
                                    updatedAt = updatedAt,
                                )
                            }
                    } else {
                        emptyList()
                    }
                // The first local error wins. Every kept child is upserted before errors are
                // checked, while the move and soft delete run only if no earlier step failed.
                // Children are reparented before records move and before categories are
                // soft-deleted.
                val updateFailure =
                    updatedChildren
                        .map { child -> mutationUseCase.upsertCategoryLocal(child) }
                        .filterIsInstance<DataResult.Error>()
                        .firstOrNull()
                        ?: when (
                            val result =
                                mutationUseCase.moveCategoryRecordsLocal(
                                    deletedIds,
                                    category?.parentCategoryId,
                                )
                        ) {
                            is DataResult.Error -> result
                            else -> null
                        }
                        ?: when (val result = mutationUseCase.softDeleteCategoriesLocal(deletedIds)) {
                            is DataResult.Error -> result
                            else -> null
                        }

                if (updateFailure != null) {
                    // The retry re-runs the whole deletion, so local steps that already succeeded
                    // are applied again and the descendants are collected anew.
                    retryManager.enqueue {
                        deleteCategory(categoryId, flowId, businessId, deleteChildren)
                    }
                    handleError(updateFailure.message)
                    return@launch
                }

                val refreshedCategories = categoryFetcher.getLocalCategoryTree(flowId)
                applyFlowCategoriesUpdate(flowId, refreshedCategories)
                // This reads the state after the refreshed tree has been applied.
                val affectedFlow =
                    state.value.facetFlows
                        .firstOrNull { it.flowId == flowId }
                        ?.copy(updatedAt = updatedAt)
                affectedFlow?.let { mutationUseCase.updateFlowLocal(it) }

                setLoading(false)
                // A category named Shoes with kept children gives "\"Shoes\" deleted. Its
                // subcategories moved up a level".
                emitSnackbar(
                    if (updatedChildren.isEmpty()) {
                        "${category?.categoryName?.let { "\"$it\"" } ?: "Category"} deleted"
                    } else {
                        "${category?.categoryName?.let { "\"$it\"" } ?: "Category"} deleted. " +
                            "Its subcategories moved up a level"
                    },
                )

                // When offline, only the local changes and the push request below happen.
                if (networkMonitor.isConnected().value) {
                    updatedChildren.forEach { child ->
                        mutationUseCase.syncCategoryUpdate(child = child, businessId = businessId)
                    }
                    mutationUseCase.syncCategoryDelete(
                        categoryId = categoryId,
                        facetFlowId = flowId,
                        businessId = businessId,
                        deleteChildren = deleteChildren,
                        deletedIds = deletedIds,
                    )
                    affectedFlow?.let { mutationUseCase.syncFlowUpdate(it) }
                }
                backgroundSyncManager.requestPushNow(reason = "category deleted")
            } catch (e: Exception) {
                // Any exception, even after the local writes or the network sync, re-enqueues the
                // full deletion.
                retryManager.enqueue {
                    deleteCategory(categoryId, flowId, businessId, deleteChildren)
                }
                handleError(e.message)
            }
        }
    }

}
