package com.garmenix.project.ui.screens.inventory.facet

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

/**
 * Local-first edits of facet flows: each change is written to local storage, then reflected in UI
 * state, then pushed to the server if online. A failed local write is queued on retryManager
 * together with its sync.
 */
class FacetFlowScreenModel(
    private val mutationUseCase: FacetFlowMutationUseCase,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>(
    initialState = FacetFlowUiState()
) {
    private var lastUsedFlowId: String? = null
    private var lastUsedCategoryHierarchy: List<FacetFlowCategoryDomain> = emptyList()

    fun updateFacetFlow(flow: FacetFlowDomain) {
        screenModelScope.launch {
            setLoading(true)

            try {
                val normalizedFlow = flow.copy(name = normalizeLabel(flow.name))

                // This check runs after normalization, so it applies to the name that would be
                // stored.
                if (normalizedFlow.name.isBlank()) {
                    handleError("Parent category name cannot be blank")
                    return@launch
                }
                // The flow's own id is excluded so that saving it under its current name is not
                // reported as a duplicate.
                if (flowNameExists(normalizedFlow.name, normalizedFlow.facetType, excludeFlowId = normalizedFlow.flowId)) {
                    handleError("\"${normalizedFlow.name}\" already exists")
                    return@launch
                }

                val localResult = mutationUseCase.updateFlowLocal(normalizedFlow)

                when (localResult) {
                    is DataResult.Success -> {
                        // The list is re-sorted because a rename can move the entry, and
                        // selectedFlow is swapped so it does not keep the old name.
                        updateState { state ->
                            val updatedFlows = state.facetFlows
                                .map { if (it.flowId == normalizedFlow.flowId) normalizedFlow else it }
                                .sortedBy { it.name }

                            state.copy(
                                facetFlows = updatedFlows,
                                selectedFlow = if (state.selectedFlow?.flowId == normalizedFlow.flowId) normalizedFlow else state.selectedFlow
                            )
                        }
                        // Loading is cleared and success reported before the server sync, so the
                        // UI never waits on the network.
                        setLoading(false)
                        emitSnackbar("\"${normalizedFlow.name}\" updated successfully")

                        // Push the change to the server only while online
                        if (networkMonitor.isConnected.value) {
                            mutationUseCase.syncFlowUpdate(normalizedFlow)
                        }
                    }

                    is DataResult.Error -> {
                        // Retry the local write later before reporting the failure
                        retryManager.enqueue {
                            mutationUseCase.updateFlowLocal(normalizedFlow)
                            mutationUseCase.syncFlowUpdate(normalizedFlow)
                        }
                        handleError(localResult.message)
                    }
                }

            } catch (e: Exception) {
                // normalizedFlow is scoped inside the try and may never have been built, so this
                // retry uses the flow as passed in.
                retryManager.enqueue {
                    mutationUseCase.updateFlowLocal(flow)
                    mutationUseCase.syncFlowUpdate(flow)
                }
                handleError(e.message)
            }
        }
    }

    fun deleteFacetFlow(flowId: String, businessId: String) {
        screenModelScope.launch {
            setLoading(true)

            try {

                val localResult = mutationUseCase.deleteFlowLocal(flowId)

                when (localResult) {
                    is DataResult.Success -> {

                        updateState { state ->
                            val updatedFlows = state.facetFlows.filterNot { it.flowId == flowId }
                            // Categories of the deleted flow are dropped in every case, while
                            // hierarchy, flow categories and selected category are reset only when
                            // the deleted flow was the selected one.
                            val updatedAllFlowCategories = state.allFacetFlowCategories.filterNot { it.flowId == flowId }
                            val updatedSelectedFlow = if (state.selectedFlow?.flowId == flowId) null else state.selectedFlow

                            state.copy(
                                facetFlows = updatedFlows,
                                allFacetFlowCategories = updatedAllFlowCategories,
                                selectedFlow = updatedSelectedFlow,
                                categoryHierarchy = if (state.selectedFlow?.flowId == flowId) emptyList() else state.categoryHierarchy,
                                flowCategories = if (state.selectedFlow?.flowId == flowId) emptyList() else state.flowCategories,
                                selectedCategory = if (state.selectedFlow?.flowId == flowId) null else state.selectedCategory
                            )
                        }

                        setLoading(false)
                        emitSnackbar("Category group deleted successfully")

                        // Push the deletion to the server only while online
                        if (networkMonitor.isConnected.value) {
                            mutationUseCase.syncFlowDelete(flowId, businessId)
                        }
                    }

                    is DataResult.Error -> {
                        // Retry the local delete later before reporting the failure
                        retryManager.enqueue {
                            mutationUseCase.deleteFlowLocal(flowId)
                            mutationUseCase.syncFlowDelete(flowId, businessId)
                        }
                        handleError(localResult.message)
                    }
                }

            } catch (e: Exception) {
                retryManager.enqueue {
                    mutationUseCase.deleteFlowLocal(flowId)
                    mutationUseCase.syncFlowDelete(flowId, businessId)
                }
                handleError(e.message)
            }
        }
    }

    private fun selectFlow(flow: FacetFlowDomain) {
        lastUsedFlowId = flow.flowId
        updateState { current ->
            val resolvedFlow = current.facetFlows.find { it.flowId == flow.flowId } ?: flow
            current.copy(
                selectedFlow = resolvedFlow,
                selectedCategory = null,
                flowCategories = emptyList(),
                categoryHierarchy = emptyList()
            )
        }

        fetchFlowCategories(flow.flowId, flow.businessId)
        // An empty list updates state but leaves lastUsedCategoryHierarchy holding the previous
        // flow's path.
        onHierarchyChanged(emptyList())
    }

    private fun onHierarchyChanged(categoryHierarchy: List<FacetFlowCategoryDomain>) {
        // Remember the last non-empty hierarchy
        if (categoryHierarchy.isNotEmpty()) {
            lastUsedCategoryHierarchy = categoryHierarchy
        }
        updateState { state ->
            state.copy(categoryHierarchy = categoryHierarchy)
        }
    }

}
