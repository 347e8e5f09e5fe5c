/*
 * Declares the remote storage contract for facet flows and their categories, and every operation
 * takes a business id. The category calls other than create, update and fetchBusinessCategories
 * also take the id of the owning flow. One-shot operations are suspend functions that wrap their
 * outcome in NetworkResult, while observeCategory and observeFlow are plain functions returning a
 * Flow.
 */
package com.garmenix.project.sources.remote.supabase.storage.facet

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.FacetFlowCategoryDto
import com.garmenix.project.sources.remote.supabase.models.FacetFlowDto
import com.garmenix.project.sources.remote.supabase.models.FacetTypeDto
import kotlinx.coroutines.flow.Flow

interface FacetFlowStorage {
    // Category operations
    suspend fun createCategory(
        category: FacetFlowCategoryDto,
        businessId: String
    ): NetworkResult<FacetFlowCategoryDto>
    suspend fun updateCategory(
        category: FacetFlowCategoryDto,
        businessId: String
    ): NetworkResult<Boolean>
    suspend fun deleteCategory(
        categoryId: String,
        flowId: String,
        businessId: String
    ): NetworkResult<Boolean>
    suspend fun fetchCategories(
        flowId: String,
        businessId: String
    ): NetworkResult<List<FacetFlowCategoryDto>>

    suspend fun fetchBusinessCategories(
        businessId: String,
    ): NetworkResult<List<FacetFlowCategoryDto>>
    // Fetch categories by parent
    suspend fun fetchCategoriesByParent(
        parentCategoryId: String?,
        flowId: String,
        businessId: String
    ): NetworkResult<List<FacetFlowCategoryDto>>
    /**
     * The element type is nullable, so the stream may emit null instead of a category.
     */
    fun observeCategory(
        categoryId: String,
        flowId: String,
        businessId: String
    ): Flow<FacetFlowCategoryDto?>

    // FacetFlow operations
    suspend fun createFlow(
        flow: FacetFlowDto,
        businessId: String
    ): NetworkResult<FacetFlowDto>
    suspend fun updateFlow(
        flow: FacetFlowDto,
        businessId: String
    ): NetworkResult<Boolean>
    suspend fun deleteFlow(
        flowId: String,
        businessId: String
    ): NetworkResult<Boolean>
    /**
     * facetType defaults to null, so callers may omit it; overriding implementations inherit this
     * default and cannot restate it.
     */
    suspend fun fetchFlows(
        businessId: String,
        facetType: FacetTypeDto? = null
    ): NetworkResult<List<FacetFlowDto>>

    fun observeFlow(
        flowId: String,
        businessId: String
    ): Flow<FacetFlowDto?>
}
