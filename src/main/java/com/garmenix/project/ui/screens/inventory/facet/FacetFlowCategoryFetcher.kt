package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Fetches and hydrates category data for facet flows.
 * Handles local cache reads, remote fetches, and category-flow hydration.
 */
interface FacetFlowCategoryFetcher {
    /**
     * Enriches flows with their category trees.
     */
    suspend fun hydrateFlowsWithCategories(
        flows: List<FacetFlowDomain>,
        businessId: String
    ): HydratedFacetFlows

    /**
     * Retrieves the local category tree for a specific flow.
     */
    suspend fun getLocalCategoryTree(flowId: String): List<FacetFlowCategoryDomain>

    /**
     * Retrieves all local categories for a business.
     */
    suspend fun getAllCategoriesForBusiness(businessId: String): List<FacetFlowCategoryDomain>

    /**
     * Fetches remote categories for a specific flow.
     */
    suspend fun fetchRemoteCategories(
        flowId: String,
        businessId: String
    ): DataResult<List<FacetFlowCategoryDomain>>

    /**
     * Collects IDs of all descendants for a category.
     */
    suspend fun collectDescendantCategoryIds(categoryId: String): List<String>
}
