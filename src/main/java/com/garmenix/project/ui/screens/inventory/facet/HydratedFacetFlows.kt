/*
 * Pairs a list of facet flows with a list of categories in a single data class value.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain

data class HydratedFacetFlows(
    val flows: List<FacetFlowDomain>,
    val allCategories: List<FacetFlowCategoryDomain>
)
