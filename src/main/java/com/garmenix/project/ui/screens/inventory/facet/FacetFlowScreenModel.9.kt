package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.ui.utils.BaseScreenModel

class FacetFlowScreenModel(
    private val categoryUseCase: CategoryUseCase,
) : BaseScreenModel<FacetFlowUiState, FacetFlowAction, FacetFlowEvent>(FacetFlowUiState()) {
    private var lastUsedFlowId: String? = null
    private var lastUsedCategoryHierarchy: List<FacetFlowCategoryDomain> = emptyList()

    private fun applyFlowCategoriesUpdate(flowId: String, updatedCategories: List<FacetFlowCategoryDomain>) {
        val updatedFlows = state.value.facetFlows.map { flow ->
            if (flow.flowId == flowId) {
                flow.copy(categories = updatedCategories)
            } else {
                flow
            }
        }

        // This rebuilds across every flow, not just the updated one, so categories from other
        // flows stay in the list.
        val updatedAllCategories = updatedFlows.flatMap { flow ->
            categoryUseCase.flattenCategories(flow.categories)
        }

        // Keep only the hierarchy entries that still exist in the updated categories
        val existingHierarchyIds = state.value.categoryHierarchy.map { it.id }.toSet()
        // Entries are taken from the updated tree, so they carry the new data and follow the
        // tree's flattened order; ids no longer present drop out.
        val updatedHierarchy = categoryUseCase.flattenCategories(updatedCategories)
            .filter { it.id in existingHierarchyIds }

        val updatedSelectedFlow = updatedFlows.firstOrNull { it.flowId == flowId }
        updateState {
            copy(
                facetFlows = updatedFlows,
                allCategories = updatedAllCategories,
                selectedFlow = if (selectedFlow?.flowId == flowId) updatedSelectedFlow else selectedFlow,
                categoryHierarchy = updatedHierarchy,
                flowCategories = if (selectedFlow?.flowId == flowId) updatedCategories else flowCategories,
                selectedCategory = updatedHierarchy.lastOrNull(),
            )
        }
    }

    // Adds a root category to the list, or places a child category under its parent anywhere in the tree
    private fun insertCategory(
        categories: List<FacetFlowCategoryDomain>,
        newCategory: FacetFlowCategoryDomain,
    ): List<FacetFlowCategoryDomain> {
        if (newCategory.parentCategoryId == null) {
            // distinctBy keeps the first entry, so a category whose id is already present is not
            // replaced.
            return (categories + newCategory).distinctBy { it.id }.sortedBy { it.id }
        }

        return categories.map { category ->
            if (category.id == newCategory.parentCategoryId) {
                category.copy(
                    children = (category.children + newCategory).distinctBy { it.id }.sortedBy { it.id },
                )
            } else {
                // If no category has the parent id, the tree comes back with the same content and
                // the new category is not added.
                category.copy(children = insertCategory(category.children, newCategory))
            }
        }
    }

    private fun FacetFlowUiState.clearSelection() = copy(
        selectedFlow = null,
        categoryHierarchy = emptyList(),
        flowCategories = emptyList(),
        selectedCategory = null,
    )

    private fun FacetFlowUiState.clearFriendlyMessage() = copy(friendlyMessage = null)

    private fun FacetFlowUiState.clearEvent() = copy(event = null)

    private fun FacetFlowUiState.withLoading(isLoading: Boolean) = copy(
        isLoading = isLoading,
        friendlyMessage = null,
    )

    /**
     * Sets both the persistent message and a one-off snackbar event.
     */
    private fun FacetFlowUiState.withError(message: String) = copy(
        isLoading = false,
        friendlyMessage = message,
        event = FacetFlowEvent.ShowSnackbar(message),
    )

    private fun FacetFlowUiState.withSnackbar(message: String) = copy(
        event = FacetFlowEvent.ShowSnackbar(message),
    )

    private fun FacetFlowUiState.withFetchedFlows(
        flows: List<FacetFlowDomain>,
        defaultFlow: FacetFlowDomain?,
    ): FacetFlowUiState {
        // A null default flow with a null last-used id counts as the same flow, so the saved
        // hierarchy is restored in that case too.
        val isSameFlow = defaultFlow?.flowId == lastUsedFlowId

        return copy(
            facetFlows = flows,
            selectedFlow = defaultFlow,
            categoryHierarchy = if (isSameFlow) lastUsedCategoryHierarchy else emptyList(),
            selectedCategory = if (isSameFlow) lastUsedCategoryHierarchy.lastOrNull() else null,
        )
    }

    private fun FacetFlowUiState.withHydratedFlows(hydrated: HydratedFacetFlows) = copy(
        facetFlows = hydrated.flows,
        allCategories = hydrated.allCategories,
    )

    private fun FacetFlowUiState.withSelectedFlow(flow: FacetFlowDomain) = copy(
        selectedFlow = flow,
        categoryHierarchy = emptyList(),
        flowCategories = emptyList(),
        selectedCategory = null,
    )

    /**
     * The last hierarchy entry is the selected one; an empty hierarchy clears the selection.
     */
    private fun FacetFlowUiState.withHierarchy(hierarchy: List<FacetFlowCategoryDomain>) = copy(
        categoryHierarchy = hierarchy,
        selectedCategory = hierarchy.lastOrNull(),
    )
}
