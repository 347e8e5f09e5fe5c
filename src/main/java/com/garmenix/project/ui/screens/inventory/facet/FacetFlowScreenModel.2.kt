package com.garmenix.project.ui.screens.inventory.facet

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class FacetFlowScreenModel(
    private val mutationUseCase: FacetFlowMutationUseCase,
    private val categoryFetcher: FacetFlowCategoryFetcher,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>(FacetFlowUiState()) {

    private var lastUsedFlowId: String? = null

    suspend fun applyFetchedFlows(flows: List<FacetFlowDomain>, businessId: String) {
        // Prefer the last-used flow, else the first fetched one; null when the list is empty.
        val defaultFlow = flows.firstOrNull { it.flowId == lastUsedFlowId }
            ?: flows.firstOrNull()
        // Show the fetched flows at once so the list isn't blank while categories load.
        updateState {
            copy(
                facetFlows = flows,
                selectedFlow = defaultFlow
            )
        }

        // The hydrated result replaces the list with its own ordering and supplies categories.
        val flowCategoryPairs = categoryFetcher.hydrateFlowsWithCategories(flows, businessId)

        updateState {
            copy(
                facetFlows = flowCategoryPairs.orderedFlows,
                categories = flowCategoryPairs.categories
            )
        }
    }

    fun createFacetFlow(flow: FacetFlowDomain) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // The normalized name is what gets validated, stored and shown.
                val cleanedName = normalizeLabel(flow.name)
                if (cleanedName.isBlank()) {
                    handleError("Parent category name cannot be blank")
                    return@launch
                }
                // Duplicates are checked per facet type, so a name may repeat under another type.
                if (flowNameExists(cleanedName, flow.facetType)) {
                    handleError("\"$cleanedName\" already exists")
                    return@launch
                }

                val flowToCreate = flow.copy(name = cleanedName)
                when (val localResult = mutationUseCase.createFlowLocal(flowToCreate)) {
                    is DataResult.Error -> {
                        val errorMessage = localResult.message
                        // The local write failed, so the create is queued for a later attempt.
                        retryManager.enqueue {
                            mutationUseCase.syncFlowCreate(flowToCreate)
                        }
                        handleError(errorMessage)
                        return@launch
                    }
                    is DataResult.Success -> {
                        updateState {
                            // distinctBy keeps the first entry per flowId, so an already-listed
                            // flow wins over the new copy. A new flow has no categories, so those
                            // selections reset.
                            copy(
                                facetFlows = (facetFlows + flowToCreate).distinctBy { it.flowId }
                                    .sortedBy { it.name },
                                selectedFlow = flowToCreate,
                                categories = emptyList(),
                                subcategories = emptyList(),
                                selectedCategory = null
                            )
                        }
                        // Loading ends before the remote sync, so the UI never waits on the
                        // network.
                        setLoading(false)
                        emitSnackbar("\"$cleanedName\" created successfully")
                    }
                }

                if (networkMonitor.isConnected.value) {
                    mutationUseCase.syncFlowCreate(flowToCreate)
                }
            } catch (e: Exception) {
                retryManager.enqueue {
                    mutationUseCase.syncFlowCreate(flow)
                }
                handleError(e.message)
            }
        }
    }

}
