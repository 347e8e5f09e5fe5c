package com.garmenix.project.ui.screens.inventory.facet

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class FacetFlowScreenModel(
    private val logoutHandler: LogoutHandler,
    private val categoryUseCase: CategoryUseCase,
    private val businessUseCase: BusinessUseCase,
    private val constantsProvider: ConstantsProvider,
    private val changeBusinessHandler: ChangeBusinessHandler,
    private val facetFlowUseCase: FacetFlowUseCase,
    private val faCatUseCase: FlowCategoryUseCase,
    private val businessDomainUtil: BusinessDomainUtil,
    private val networkMonitor: NetworkMonitor,
    private val syncBusinessIconUseCase: SyncBusinessIconUseCase
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>() {

    private val retryManager = RetryManager()
    private val categoryFetcher = FacetFlowCategoryFetcher(faCatUseCase, categoryUseCase)

    // Loads the category tree of a facet flow, local first, then remote, and updates the state.
    fun fetchFlowCategories(flowId: String, businessId: String) {
        // Only one fetch per flow runs at a time. A repeated call for a flowId already in the set
        // returns here, and the finally block removes the id on every exit.
        if (state.value.fetchingCategoriesForFlows.contains(flowId)) return

        screenModelScope.launch {
            // Add flowId to fetching set
            updateState {
                copy(fetchingCategoriesForFlows = fetchingCategoriesForFlows + flowId)
            }
            setLoading(true)
            try {
                // Try local first
                val localCategories = categoryFetcher.getLocalCategoryTree(flowId)
                // An empty local tree counts as no local data and falls through to the remote
                // path.
                if (localCategories.isNotEmpty()) {
                    // Only the flow with a matching flowId gets the new tree. Other flows are kept
                    // as they are.
                    val updatedFlows = state.value.facetFlows.map { flow ->
                        if (flow.flowId == flowId) {
                            flow.copy(categories = localCategories)
                        } else {
                            flow
                        }
                    }
                    // The category list is flattened across every flow, not just this one, so
                    // other flows' categories stay listed.
                    val newCategories = updatedFlows
                        .flatMap { categoryUseCase.flattenCategories(it.categories) }

                    updateState {
                        copy(
                            facetFlows = updatedFlows,
                            categories = newCategories,
                            localCategoryTree = localCategories,
                            selectedCategory = null
                        )
                    }
                    setLoading(false)
                    return@launch
                }
                // The remote fetch runs only while connected.
                if (networkMonitor.isConnected.value) {
                    // Show the business categories that are already available
                    val existingCategories = categoryFetcher.getAllCategoriesForBusiness(businessId)
                    if (existingCategories.isNotEmpty()) {
                        updateState { copy(categories = existingCategories) }
                    }

                    // Then fetch the flow's categories remotely
                    when (val result = categoryFetcher.fetchRemoteCategories(flowId, businessId)) {
                        is DataResult.Success -> {
                            val updatedFlows = state.value.facetFlows.map { flow ->
                                if (flow.flowId == flowId) {
                                    flow.copy(categories = result.data)
                                } else {
                                    flow
                                }
                            }

                            val newCategories = updatedFlows
                                .flatMap { categoryUseCase.flattenCategories(it.categories) }

                            // Prefer all business categories, falling back to the flattened flow categories
                            val allCategories = categoryFetcher.getAllCategoriesForBusiness(businessId)

                            updateState {
                                copy(
                                    facetFlows = updatedFlows,
                                    categories = allCategories.takeIf { it.isNotEmpty() } ?: newCategories,
                                    localCategoryTree = result.data,
                                    selectedCategory = null
                                )
                            }
                            setLoading(false)
                        }
                        is DataResult.Error -> {
                            // Only show error if we have no categories
                            if (localCategories.isEmpty()) {
                                // The retry is queued before the error is shown, so it is pending
                                // once the message appears.
                                retryManager.enqueue { retryFetchFlowCategories(flowId, businessId) }
                                handleError(result.message)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // java.util.concurrent.CancellationException also matches coroutine cancellation.
                // A cancelled fetch only clears loading and is not queued for retry or reported as
                // an error.
                if (e is CancellationException) {
                    setLoading(false)
                    return@launch
                }
                retryManager.enqueue { retryFetchFlowCategoriesAfterError(flowId, businessId) }
                handleError(e.message)

            } finally {
                // Remove flowId from fetching set
                updateState {
                    // This runs after both return@launch exits as well, so the flowId never stays
                    // in the fetching set.
                    copy(fetchingCategoriesForFlows = fetchingCategoriesForFlows - flowId)
                }
            }
        }
    }
}
