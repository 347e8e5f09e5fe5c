/*
 * Gives the three outcomes of resolving a product's category against the loaded facet flows: wait
 * for more data, clear the flow, or select a flow with its category path.
 */
package com.garmenix.project.ui.screens.inventory.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain

sealed interface CategorySelectionResolution {
    data object Wait : CategorySelectionResolution
    data object ClearFlow : CategorySelectionResolution
    /**
     * The hierarchy is ordered root first and may be empty when the id matched a flow rather than
     * a category.
     */
    data class SelectHierarchy(
        val flow: FacetFlowDomain,
        val hierarchy: List<FacetFlowCategoryDomain>
    ) : CategorySelectionResolution
}
