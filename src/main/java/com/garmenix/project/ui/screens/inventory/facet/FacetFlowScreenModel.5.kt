package com.garmenix.project.ui.screens.inventory.facet

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class FacetFlowScreenModel(
    private val mutationUseCase: FacetFlowMutationUseCase,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>(FacetFlowUiState()) {

    // Normalises and validates a new category, saves it locally, updates the visible flow
    // and hierarchy, syncs when online, and queues a retry on failure.
    fun createCategory(category: FacetFlowCategoryDomain, businessId: String) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // The blank and duplicate checks run on the normalized name, so validation and
                // storage see the same text.
                val normalizedCategory = category.copy(categoryName = normalizeLabel(category.categoryName),)
                if (normalizedCategory.categoryName.isBlank()) {
                    handleError("Category name cannot be blank"); return@launch
                }
                // Uniqueness is scoped to the flow and parent, so the same name may exist under a
                // different parent.
                if (categoryNameExists(normalizedCategory.categoryName, normalizedCategory.flowId, normalizedCategory.parentCategoryId)) {
                    handleError("\"${normalizedCategory.categoryName}\" already exists in this level"); return@launch
                }
                // Step 1: Save locally
                when (val localResult = mutationUseCase.upsertCategoryLocal(normalizedCategory)) {
                    is DataResult.Success<*> -> {
                        // Update Local UI
                        val flowToUpdate = state.value.facetFlows.find { it.flowId == normalizedCategory.flowId }
                        // Falls back to flowCategories when the flow is not in facetFlows.
                        val baseCategories = flowToUpdate?.categories ?: state.value.flowCategories
                        val updatedCategories = insertCategory(baseCategories, normalizedCategory)
                        applyFlowCategoriesUpdate(normalizedCategory.flowId, updatedCategories)

                        // Update Selected Hierarchy if added to current active level
                        val currentHierarchy = state.value.categoryHierarchy
                        // Appends the new category when its parent is the deepest selected level,
                        // or when it is a root and nothing is selected; e.g. [A, B] with parent B
                        // becomes [A, B, new].
                        val shouldSelect = normalizedCategory.parentCategoryId == currentHierarchy.lastOrNull()?.id ||
                                (normalizedCategory.parentCategoryId == null && currentHierarchy.isEmpty())

                        if (shouldSelect) {
                            updateState { s -> s.copy(
                                categoryHierarchy = currentHierarchy + normalizedCategory,
                                selectedCategory = normalizedCategory
                            ) }
                        }

                        // Loading clears before the sync, so the UI does not wait on the network.
                        setLoading(false)
                        emitSnackbar("\"${normalizedCategory.categoryName}\" created successfully")

                        // Step 2: Background Sync
                        if (networkMonitor.isConnected().value) {
                            mutationUseCase.syncCategoryCreate(normalizedCategory, businessId)
                        }
                    }
                    is DataResult.Error<*> -> {
                        retryManager.enqueue {
                            mutationUseCase.syncCategoryCreate(normalizedCategory, businessId)
                        }
                        handleError(localResult.message)
                    }
                }
            } catch (e: Exception) {
                retryManager.enqueue {
                    mutationUseCase.syncCategoryCreate(category, businessId)
                }
                handleError(e.message)
            }
        }
    }

}
