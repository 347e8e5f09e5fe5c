/*
 * Declares the category operations that product code depends on: reducing a facet flow to one
 * category string, resolving a display name for a category ID, flattening a category list, and
 * grouping products into a map keyed by root category. The facetFlows argument of
 * getCategoryDisplayName defaults to an empty list, so callers may omit it.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

interface CategoryUseCase {
    fun findDeepestCategory(flow: FacetFlowDomain): String
    fun getCategoryDisplayName(categoryId: String, allCategories: List<FacetFlowCategoryDomain>, facetFlows: List<FacetFlowDomain> = emptyList()): String
    fun flattenCategories(categories: List<FacetFlowCategoryDomain>): List<FacetFlowCategoryDomain>
    fun groupProductsByRootCategory(products: List<ProductDomain>, facetFlows: List<FacetFlowDomain>, allCategories: List<FacetFlowCategoryDomain>): Map<FacetFlowCategoryDomain, List<ProductDomain>>
}
