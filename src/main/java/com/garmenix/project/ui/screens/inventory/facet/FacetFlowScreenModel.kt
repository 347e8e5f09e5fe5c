package com.garmenix.project.ui.screens.inventory.facet

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FacetFlowScreenModel(
    private val mutationUseCase: FacetFlowMutationUseCase,
    private val facetFlowObserver: FacetFlowObserver,
    private val categoryFetcher: FacetFlowCategoryFetcher,
    private val categoryUseCase: CategoryUseCase,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
    private val backgroundSyncManager: BackgroundSyncManager
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>() {

    private var lastUsedFlowId: String? = null
    private var lastUsedCategoryHierarchy: List<FacetFlowCategoryDomain> = emptyList()
    private var facetFlowObservationJob: Job? = null
    /**
     * Paired with the job above to detect a duplicate fetch request.
     */
    private var observedFacetFlowsBusinessId: String? = null

    override fun initState(): FacetFlowUiState = FacetFlowUiState()

    override fun onAction(action: FacetFlowAction) {
        when (action) {
            is FacetFlowAction.FetchFacetFlows -> fetchFacetFlows(action.businessId)
            is FacetFlowAction.CreateFacetFlow -> createFacetFlow(action.flow)
            is FacetFlowAction.UpdateFacetFlow -> updateFacetFlow(action.flow)
            is FacetFlowAction.DeleteFacetFlow -> deleteFacetFlow(action.flowId, action.businessId)
            is FacetFlowAction.SelectFlow -> selectFlow(action.flow)
            FacetFlowAction.ClearFlow -> updateState { it.clearFlowState() }
            is FacetFlowAction.OnHierarchyChanged -> onHierarchyChanged(action.categoryHierarchy)
            is FacetFlowAction.FetchFlowCategories -> fetchFlowCategories(action.flowId, action.businessId)
            is FacetFlowAction.CreateCategory -> createCategory(action.category, action.businessId)
            is FacetFlowAction.CreateTopLevelCategory -> createTopLevelCategory(action.category, action.businessId)
            is FacetFlowAction.UpdateCategory -> updateCategory(action.category, action.businessId)
            is FacetFlowAction.DeleteCategory -> deleteCategory(
                categoryId = action.categoryId,
                flowId = action.flowId,
                businessId = action.businessId,
                deleteChildren = action.deleteChildren
            )
            FacetFlowAction.DismissError -> updateState { it.dismissErrorState() }
            FacetFlowAction.ConsumeEvent -> updateState { it.consumeEventState() }
        }
    }

    private fun getCategoryDisplayName(categoryId: String): String? {
        val currentState = state.value
        return categoryUseCase.getCategoryDisplayName(
            categoryId,
            currentState.allFacetFlowCategories,
            currentState.facetFlows
        )
    }

    private fun setLoading(isLoading: Boolean) {
        updateState { it.setLoadingState(isLoading) }
    }

    private fun handleError(message: String?) {
        val friendlyMessage = message.friendlyErrorMessage()
        updateState { it.handleErrorState(friendlyMessage) }
    }

    private fun emitSnackbar(message: String) {
        updateState { it.emitSnackbarState(message) }
    }

    // Trims, collapses inner whitespace and capitalizes the first character.
    private fun normalizeLabel(value: String): String {
        // Only the first character changes case: "  bLUE   jeans " becomes "BLUE jeans".
        val trimmed = value.trim().replace(Regex("\\s+"), " ")
        return trimmed.replaceFirstChar { char ->
            if (char.isLowerCase()) char.titlecase() else char.toString()
        }
    }

    /**
     * Duplicate checks compare this key, so case and spacing are ignored: "  red   SHIRT " gives
     * "red shirt".
     */
    private fun normalizedLookupKey(value: String): String {
        return normalizeLabel(value).lowercase()
    }

    /**
     * Flow names must be unique within a facet type. excludeFlowId lets a rename skip the flow
     * being edited.
     */
    private fun flowNameExists(
        name: String,
        facetType: FacetType,
        excludeFlowId: String? = null
    ): Boolean {
        val normalizedName = normalizedLookupKey(name)
        return state.value.facetFlows.any { flow ->
            flow.flowId != excludeFlowId &&
                flow.facetType == facetType &&
                normalizedLookupKey(flow.name) == normalizedName
        }
    }

    /**
     * Category names must be unique among siblings with the same parent in one flow, and a null
     * parent means top level. An unknown flowId gives an empty list, so the check returns false.
     */
    private fun categoryNameExists(
        name: String,
        flowId: String,
        parentCategoryId: String?,
        excludeCategoryId: String? = null
    ): Boolean {
        val normalizedName = normalizedLookupKey(name)
        val categoriesInFlow = state.value.facetFlows
            .firstOrNull { it.flowId == flowId }
            ?.let { flow -> categoryUseCase.flattenCategories(flow.categories) }
            ?: emptyList()

        return categoriesInFlow.any { category ->
            category.id != excludeCategoryId &&
                category.parentCategoryId == parentCategoryId &&
                normalizedLookupKey(category.categoryName) == normalizedName
        }
    }

    private fun fetchFacetFlows(businessId: String) {
        // Already observing this business.
        if (facetFlowObservationJob?.isActive == true &&
            observedFacetFlowsBusinessId == businessId
        ) {
            return
        }

        // Only one observation runs at a time, so flows from a previous business never reach the
        // state.
        facetFlowObservationJob?.cancel()
        observedFacetFlowsBusinessId = businessId
        facetFlowObservationJob = screenModelScope.launch {
            setLoading(true)
            try {
                facetFlowObserver.observe(businessId).collect { result ->
                    handleFacetFlowObservationResult(result, businessId)
                }
            } catch (e: Exception) {
                observedFacetFlowsBusinessId = null
                // Cancellation is rethrown after the id is cleared, so a cancelled observation is
                // neither retried nor shown as an error.
                if (e is CancellationException) throw e
                // If the live observation fails, a one-shot forced refresh is queued instead, and
                // each failed refresh schedules another retry for the same business.
                retryManager.enqueue {
                    mutationUseCase.fetchFacetFlows(businessId, forceRefresh = true).collect { result ->
                        handleFacetFlowResult(
                            result = result,
                            onSuccess = { flows ->
                                updateState { it.updateFacetFlows(flows).reconcileFacetFlowSelection() }
                            },
                            onErrorExtra = {
                                scheduleFacetFlowsRetry(businessId)
                            },
                            successSnackbarFilter = { it.contains("sync") }
                        )
                    }
                }
                handleError(e.message)
            }
        }
    }

}
