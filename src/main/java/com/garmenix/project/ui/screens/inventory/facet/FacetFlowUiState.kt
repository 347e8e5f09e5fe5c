/*
 * Describes screen state for facet flows as a data class implementing UiState. Every property has
 * a default, so the no-argument instance has no loading, no error, empty lists and no selection.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.ui.utils.UiState

/**
 * Because fetchingCategoriesForFlows is a Set, it holds each String at most once.
 */
data class FacetFlowUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val facetFlows: List<FacetFlowDomain> = emptyList(),
    val allFacetFlowCategories: List<FacetFlowCategoryDomain> = emptyList(),
    val selectedFlow: FacetFlowDomain? = null,
    val categoryHierarchy: List<FacetFlowCategoryDomain> = emptyList(),
    val flowCategories: List<FacetFlowCategoryDomain> = emptyList(),
    val selectedCategory: FacetFlowCategoryDomain? = null,
    val fetchingCategoriesForFlows: Set<String> = emptySet(),
    val event: FacetFlowEvent? = null
) : UiState
