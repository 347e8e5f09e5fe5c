/*
 * Declares remote operations on facet flows and their categories, which form a tree inside a flow.
 * Categories are fetched by flow, by business, as roots or as children, and are moved to a new
 * parent and level or reordered in single calls. Every category call takes the business id as
 * scope.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * UI-agnostic repository for Facet Flow and Category operations using Supabase as remote source.
 *
 * Provides business-scoped CRUD and query operations for flows and categories.
 */
interface FacetFlowRepository {
    // ============ Flow Operations ============

    suspend fun createFlow(flow: FacetFlowDomain): DataResult<FacetFlowDomain>

    suspend fun updateFlow(flow: FacetFlowDomain): DataResult<Boolean>

    suspend fun deleteFlow(
        flowId: String,
        businessId: String,
    ): DataResult<Boolean>

    /**
     * Passing a FacetType narrows the request, while the default null leaves it unset.
     */
    suspend fun fetchFlows(
        businessId: String,
        facetType: FacetType? = null,
    ): DataResult<List<FacetFlowDomain>>

    fun observeFlow(
        flowId: String,
        businessId: String,
    ): Flow<FacetFlowDomain?>

    // ============ Category Operations ============

    suspend fun createCategory(
        category: FacetFlowCategoryDomain,
        businessId: String,
    ): DataResult<FacetFlowCategoryDomain>

    suspend fun updateCategory(
        category: FacetFlowCategoryDomain,
        businessId: String,
    ): DataResult<Boolean>

    /**
     * deleteChildren defaults to false, so callers must opt in to removing a category's
     * descendants.
     */
    suspend fun deleteCategory(
        categoryId: String,
        flowId: String,
        businessId: String,
        deleteChildren: Boolean = false,
    ): DataResult<Boolean>

    suspend fun fetchCategories(
        flowId: String,
        businessId: String,
    ): DataResult<List<FacetFlowCategoryDomain>>

    /**
     * Spans every flow of the business, while fetchCategories is limited to one flow.
     */
    suspend fun fetchBusinessCategories(businessId: String): DataResult<List<FacetFlowCategoryDomain>>

    suspend fun fetchRootCategories(
        flowId: String,
        businessId: String,
    ): DataResult<List<FacetFlowCategoryDomain>>

    /**
     * Children are looked up by parent id within the given flow and business.
     */
    suspend fun fetchChildCategories(
        parentCategoryId: String,
        flowId: String,
        businessId: String,
    ): DataResult<List<FacetFlowCategoryDomain>>

    fun observeCategory(
        categoryId: String,
        flowId: String,
        businessId: String,
    ): Flow<FacetFlowCategoryDomain?>

    // ============ Tree Operations ============

    suspend fun moveCategoryToParent(
        categoryId: String,
        newParentId: String?,
        newLevel: Int,
        flowId: String,
        businessId: String,
    ): DataResult<Boolean>

    /**
     * Each pair holds a category id with an Int order value, and the whole list is sent together
     * for one flow.
     */
    suspend fun reorderCategories(
        categories: List<Pair<String, Int>>,
        flowId: String,
        businessId: String,
    ): DataResult<Boolean>
}
