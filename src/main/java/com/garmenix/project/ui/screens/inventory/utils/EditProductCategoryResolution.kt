/*
 * Resolves a stored category id into a facet flow and a root-to-leaf category path. It does this
 * by merging every flow's category tree with the flat category list and then walking parent links
 * upward. The count helper adds up both sources, so callers can tell when more categories have
 * loaded.
 */
package com.garmenix.project.ui.screens.inventory.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

/**
 * Depth-first pre-order, so each parent comes before its descendants.
 */
fun flattenFacetFlowCategories(categories: List<FacetFlowCategoryDomain>): List<FacetFlowCategoryDomain> =
    categories.flatMap { listOf(it) + flattenFacetFlowCategories(it.children) }

/**
 * Sums both sources without removing ids that appear in both.
 */
fun countAllFacetFlowCategories(facetFlowState: FacetFlowUiState): Int =
    facetFlowState.facetFlows.sumOf { flattenFacetFlowCategories(it.categories).size } +
        facetFlowState.allFacetFlowCategories.size

fun resolveCategorySelection(
    categoryId: String?,
    facetFlowState: FacetFlowUiState
): CategorySelectionResolution {
    if (categoryId == null) {
        return if (facetFlowState.selectedFlow != null) {
            CategorySelectionResolution.ClearFlow
        } else {
            CategorySelectionResolution.Wait
        }
    }

    // distinctBy keeps the first copy, so a category from a flow tree wins over the same id in the
    // flat list.
    val allCategories = (facetFlowState.facetFlows.flatMap { flattenFacetFlowCategories(it.categories) } +
        facetFlowState.allFacetFlowCategories).distinctBy { it.id }

    val findCategory = allCategories.find { it.id == categoryId }

    // If the id matches no category, it is tried as a flow id.
    val targetFlow = if (findCategory != null) {
        facetFlowState.facetFlows.find { it.flowId == findCategory.flowId }
            ?: facetFlowState.facetFlows.find { it.flowId == categoryId }
    } else {
        facetFlowState.facetFlows.find { it.flowId == categoryId }
    }

    if (targetFlow != null) {
        val foundHierarchy = mutableListOf<FacetFlowCategoryDomain>()
        // Walks from the found category to its root. For example, C with parent B and grandparent
        // A gives [A, B, C].
        var current = findCategory
        while (current != null) {
            foundHierarchy.add(0, current)
            val parentId = current.parentCategoryId
            current = if (parentId != null) {
                allCategories.find { c -> c.id == parentId }
            } else {
                null
            }
        }
        return CategorySelectionResolution.SelectHierarchy(targetFlow, foundHierarchy)
    }

    // An id that matches nothing only waits while no flows are loaded. Once flows exist, it clears
    // the selection instead.
    return if (facetFlowState.facetFlows.isEmpty()) {
        CategorySelectionResolution.Wait
    } else {
        CategorySelectionResolution.ClearFlow
    }
}
