package com.garmenix.project.ui.screens.inventory.facet

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class FacetFlowScreenModel(
    private val mutationUseCase: FacetFlowMutationUseCase,
    private val categoryFetcher: FacetFlowCategoryFetcher,
    private val networkMonitor: NetworkMonitor,
    private val backgroundSyncManager: BackgroundSyncManager
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>() {

    // Updates a facet category: validates and normalizes its name, saves it and any moved
    // descendants locally, refreshes the affected flow trees and syncs the changes when online.
    private fun updateCategory(
        category: FacetFlowCategoryDomain,
        businessId: String
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                val normalizedCategory =
                    category.copy(categoryName = normalizeLabel(category.categoryName))
                // Checked on the normalized name, the one that gets stored.
                if (normalizedCategory.categoryName.isBlank()) {
                    handleError("Category name cannot be blank")
                    return@launch
                }
                // The category's own id is excluded so that keeping the same name is not reported
                // as a duplicate.
                if (categoryNameExists(
                        name = normalizedCategory.categoryName,
                        flowId = normalizedCategory.flowId,
                        parentCategoryId = normalizedCategory.parentCategoryId,
                        excludeCategoryId = normalizedCategory.id
                    )
                ) {
                    handleError("\"${normalizedCategory.categoryName}\" already exists in this level")
                    return@launch
                }
                val allCategories = categoryFetcher.getAllCategoriesForBusiness(businessId)
                // Read before the upsert below, so this is still the stored version and shows
                // whether level or flow changed.
                val previousCategory = allCategories.firstOrNull { it.id == category.id }
                // Descendants follow the category when it changes level or flow
                val movedDescendants =
                    if (previousCategory == null || previousCategory.level == normalizedCategory.level && previousCategory.flowId == normalizedCategory.flowId) {
                        emptyList()
                    } else {
                        val descendantIds =
                            categoryFetcher.collectDescendantCategoryIds(normalizedCategory.id)
                                .toSet()
                        // Each descendant keeps its depth relative to the moved category: if the
                        // category goes from level 1 to level 3, a descendant at level 2 becomes
                        // level 4.
                        allCategories.filter { it.id in descendantIds }.map { descendant ->
                            descendant.copy(
                                flowId = normalizedCategory.flowId,
                                level = descendant.level + normalizedCategory.level - previousCategory.level,
                                updatedAt = normalizedCategory.updatedAt
                            )
                        }
                    }
                // The category is saved before its descendants; if this save fails, nothing else
                // is written, refreshed or synced.
                when (val result = mutationUseCase.upsertCategoryLocal(normalizedCategory)) {
                    is DataResult.Success -> Unit
                    is DataResult.Error -> {
                        handleError(result.message)
                        return@launch
                    }
                }
                movedDescendants.forEach { descendant ->
                    mutationUseCase.upsertCategoryLocal(descendant)
                }
                // On a flow change the old flow's tree is rebuilt as well, so the category and its
                // descendants leave that view.
                if (previousCategory != null && previousCategory.flowId != normalizedCategory.flowId) {
                    applyFlowCategoriesUpdate(
                        flowId = previousCategory.flowId,
                        updatedCategories = categoryFetcher.getLocalCategoryTree(flowId = previousCategory.flowId)
                    )
                }
                applyFlowCategoriesUpdate(
                    flowId = normalizedCategory.flowId,
                    updatedCategories = categoryFetcher.getLocalCategoryTree(flowId = normalizedCategory.flowId)
                )
                // Loading ends and success is shown once the local save is done, before any
                // network sync.
                setLoading(false)
                emitSnackbar("\"${normalizedCategory.categoryName}\" updated successfully")
                if (networkMonitor.isConnected.value) {
                    mutationUseCase.syncCategoryUpdate(
                        category = normalizedCategory,
                        businessId = businessId
                    )
                    movedDescendants.forEach { descendant ->
                        mutationUseCase.syncCategoryUpdate(
                            category = descendant,
                            businessId = businessId
                        )
                    }
                }
                // Requested whether or not the direct sync above ran.
                backgroundSyncManager.requestPushNow(reason = "category updated")
            } catch (e: Exception) {
                handleError(e.message)
            }
        }
    }
}
