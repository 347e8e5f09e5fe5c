package com.garmenix.project.ui.screens.inventory.facet

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class FacetFlowScreenModel(
    private val mutationUseCase: FacetFlowMutationUseCase,
    private val categoryUseCase: CategoryUseCase,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>(retryManager, networkMonitor) {

    /**
     * Creates a top-level category in the expense flow, creating that flow first when none exists.
     * Results are saved locally, failures are queued for retry and changes are synced while connected.
     */
    fun createTopLevelCategory(category: FacetFlowCategoryDomain, businessId: String) {
        // Only the first EXPENSE flow is used. If it exists, the new category is appended after
        // the current top-level ones: with 3 root categories, it gets sortOrder 3.
        val existingExpenseFlow = state.value.facetFlows.firstOrNull { it.facetType == FacetType.EXPENSE }
        if (existingExpenseFlow != null) {
            val currentCategories = categoryUseCase.flattenCategories(existingExpenseFlow.categories)
            createCategory(
                category = category.copy(
                    flowId = existingExpenseFlow.flowId,
                    sortOrder = currentCategories.count { it.parentCategoryId == null },
                ),
                businessId = businessId,
            )
            return
        }

        // The name is normalized and checked for blank only here, on the path that creates the
        // flow.
        val normalizedCategory = category.copy(categoryName = normalizeLabel(category.categoryName))
        if (normalizedCategory.categoryName.isBlank()) {
            handleError("Category name cannot be blank")
            return
        }

        screenModelScope.launch {
            setLoading(true)
            // The new flow takes the category's flowId, so the flow and its first category share
            // one id.
            val newFlow = FacetFlowDomain(
                flowId = normalizedCategory.flowId,
                businessId = businessId,
                flowName = "Expenses",
                facetType = FacetType.EXPENSE,
            )

            try {
                when (val flowResult = mutationUseCase.createFlowLocal(newFlow)) {
                    is DataResult.Success -> {
                        updateState {
                            copy(
                                facetFlows = (facetFlows + newFlow).distinctBy { flow -> flow.flowId }.sortedBy { flow -> flow.flowName },
                                currentFlow = newFlow,
                                categories = emptyList(),
                                selectedCategories = emptyList(),
                                currentCategory = null,
                            )
                        }
                        if (networkMonitor.isConnected.value) {
                            mutationUseCase.syncFlowCreate(newFlow)
                        }
                    }

                    is DataResult.Error -> {
                        // The flow was not saved, so the retry runs the whole method again, flow
                        // creation included.
                        retryManager.enqueue {
                            createTopLevelCategory(normalizedCategory, businessId)
                        }
                        handleError(flowResult.message)
                        return@launch
                    }
                }

                val newCategory = normalizedCategory.copy(flowId = newFlow.flowId)
                when (val categoryResult = mutationUseCase.upsertCategoryLocal(newCategory)) {
                    is DataResult.Success -> {
                        // A brand-new flow has no categories yet, so the category is inserted into
                        // an empty list.
                        val updatedCategories = insertCategory(emptyList(), newCategory)
                        applyFlowCategoriesUpdate(flowId = newFlow.flowId, updatedCategories = updatedCategories)
                        updateState {
                            copy(
                                categories = listOf(newCategory),
                                currentCategory = newCategory,
                            )
                        }
                        setLoading(false)
                        emitSnackbar("\"${newCategory.categoryName}\" created successfully")

                        if (networkMonitor.isConnected.value) {
                            mutationUseCase.syncCategoryCreate(newCategory, businessId)
                        }
                    }

                    is DataResult.Error -> {
                        // The flow is already saved, so only the category is retried, which avoids
                        // creating a second flow.
                        retryManager.enqueue {
                            createCategory(newCategory, businessId)
                        }
                        handleError(categoryResult.message)
                    }
                }
            } catch (e: Exception) {
                // If the flow reached state before the exception, the retry finds it and goes
                // through the existing-flow path.
                retryManager.enqueue {
                    createTopLevelCategory(normalizedCategory, businessId)
                }
                handleError(e.message)
            }
        }
    }

}
