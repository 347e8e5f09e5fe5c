/*
 * Implements the facet-flow repository over FacetFlowStorage by translating between domain models
 * and DTOs and turning each NetworkResult into a DataResult that carries only the error message.
 * Flows and categories are scoped by businessId, and categories also by flowId. A flow's full
 * category list is assembled into a tree, while root and child queries return flat lists from a
 * parent lookup. The tree operations first read the flow's whole category list and then write back
 * modified copies one storage call at a time, so a change that touches several categories is not
 * applied in a single step.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.buildCategoryTree
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.repositories.supabase.FacetFlowRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.facet.FacetFlowStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private const val tag = "FacetFlowRepositoryImpl"

/**
 * Implementation of FacetFlowRepository backed by FacetFlowStorage.
 */
class FacetFlowRepositoryImpl(
    private val storage: FacetFlowStorage
) : FacetFlowRepository {

    // ==================== Flow Operations ====================

    override suspend fun createFlow(flow: FacetFlowDomain): DataResult<FacetFlowDomain> {
        val flowDto = flow.toDto()
        // The flow's businessId is passed alongside the DTO. On success the DTO that storage
        // returns is mapped back, so the caller gets the record as storage returned it rather than
        // the one it sent.
        return when (val result = storage.createFlow(flowDto, flow.businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.toDomain())
        }
    }

    /**
     * Success carries the storage call's Boolean as it is, so Success(false) still counts as a
     * success and callers must check the value.
     */
    override suspend fun updateFlow(flow: FacetFlowDomain): DataResult<Boolean> {
        val flowDto = flow.toDto()
        return when (val result = storage.updateFlow(flowDto, flow.businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    override suspend fun deleteFlow(flowId: String, businessId: String): DataResult<Boolean> {
        return when (val result = storage.deleteFlow(flowId, businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    /**
     * A null facetType stays null through the optional mapping and is handed to storage unchanged;
     * storage decides what a null filter means.
     */
    override suspend fun fetchFlows(businessId: String, facetType: FacetType?): DataResult<List<FacetFlowDomain>> {
        val facetTypeDto = facetType?.toDto()
        return when (val result = storage.fetchFlows(businessId, facetTypeDto)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
        }
    }

    /**
     * Each emission from storage is mapped as it arrives, and a null emission passes through as
     * null instead of being filtered out of the stream.
     */
    override fun observeFlow(flowId: String, businessId: String): Flow<FacetFlowDomain?> {
        return storage.observeFlow(flowId, businessId).map { it?.toDomain() }
    }

    // ==================== Category Operations ====================

    override suspend fun createCategory(category: FacetFlowCategoryDomain, businessId: String): DataResult<FacetFlowCategoryDomain> {
        val categoryDto = category.toDto()
        return when (val result = storage.createCategory(categoryDto, businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.toDomain())
        }
    }

    override suspend fun updateCategory(category: FacetFlowCategoryDomain, businessId: String): DataResult<Boolean> {
        val categoryDto = category.toDto()
        return when (val result = storage.updateCategory(categoryDto, businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    override suspend fun deleteCategory(
        categoryId: String,
        flowId: String,
        businessId: String,
        deleteChildren: Boolean
    ): DataResult<Boolean> {
        return when (val result = storage.deleteCategory(categoryId, flowId, businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    /**
     * The flat rows from storage go through buildCategoryTree instead of being mapped one by one,
     * so the shape of the returned list is whatever that tree builder produces.
     */
    override suspend fun fetchCategories(flowId: String, businessId: String): DataResult<List<FacetFlowCategoryDomain>> {
        return when (val result = storage.fetchCategories(flowId, businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> {
                val tree = result.data.buildCategoryTree()
                DataResult.Success(tree)
            }
        }
    }

    override suspend fun fetchBusinessCategories(businessId: String): DataResult<List<FacetFlowCategoryDomain>> {
        return when (val result = storage.fetchBusinessCategories(businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> {
                // Entries where isFlowRoot is true are dropped before mapping, so only real
                // categories are returned.
                val filtered = result.data.filter { !it.isFlowRoot }
                DataResult.Success(filtered.map { it.toDomain() })
            }
        }
    }

    /**
     * Roots use the same storage parent lookup as fetchChildCategories, with null passed as the
     * parent id.
     */
    override suspend fun fetchRootCategories(flowId: String, businessId: String): DataResult<List<FacetFlowCategoryDomain>> {
        return when (val result = storage.fetchCategoriesByParent(null, flowId, businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
        }
    }

    override suspend fun fetchChildCategories(
        parentCategoryId: String,
        flowId: String,
        businessId: String
    ): DataResult<List<FacetFlowCategoryDomain>> {
        return when (val result = storage.fetchCategoriesByParent(parentCategoryId, flowId, businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
        }
    }

    override fun observeCategory(
        categoryId: String,
        flowId: String,
        businessId: String
    ): Flow<FacetFlowCategoryDomain?> {
        return storage.observeCategory(categoryId, flowId, businessId).map { it?.toDomain() }
    }

    // ==================== Tree Operations ====================

    override suspend fun moveCategoryToParent(
        categoryId: String,
        newParentId: String?,
        newLevel: Int,
        flowId: String,
        businessId: String
    ): DataResult<Boolean> {
        // Using the flow's own id as a category id is rejected before any network call, because
        // the check compares ids only.
        if (categoryId == flowId) return DataResult.Error("Cannot move the flow itself as a category")

        // Fetch the category, update its parent, and save
        return when (val result = storage.fetchCategories(flowId, businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> {
                // The category is located by searching the flow's whole category list. If the id
                // is missing, the elvis return exits moveCategoryToParent itself with an error.
                val category = result.data.find { it.id == categoryId }
                    ?: return DataResult.Error("Category not found")

                // The copy changes only the parent, level and updatedAt; newLevel is stored
                // exactly as the caller supplies it, and descendants are not touched here.
                val updatedCategory = category.copy(
                    parentCategoryId = newParentId,
                    level = newLevel,
                    updatedAt = OraClock.now().toEpochMilliseconds()
                )

                // All other fields, including orderIndex, are written back with their fetched
                // values.
                when (val updateResult = storage.updateCategory(updatedCategory, businessId)) {
                    is NetworkResult.Error -> DataResult.Error(updateResult.message)
                    is NetworkResult.Success -> DataResult.Success(updateResult.data)
                }
            }
        }
    }

    /**
     * Each pair is (categoryId, new orderIndex); for example, [("a",0),("b",1)] sets a to 0 and b
     * to 1.
     */
    override suspend fun reorderCategories(
        categories: List<Pair<String, Int>>,
        flowId: String,
        businessId: String
    ): DataResult<Boolean> {
        // If any pair names the flow id, the whole call fails before anything is read or written.
        if (categories.any { it.first == flowId }) return DataResult.Error("Cannot reorder the flow itself as a category")

        // Fetch all categories
        val existingCategories = when (val categoriesResult = storage.fetchCategories(flowId, businessId)) {
            is NetworkResult.Error -> return DataResult.Error(categoriesResult.message)
            is NetworkResult.Success -> categoriesResult.data
        }

        return try {
            // Updates run one at a time in list order, and the first unknown id or failed write
            // throws. For [a,b,c], a failure on b leaves a already reordered and c untouched. An
            // empty list writes nothing and returns Success(true).
            categories.forEach { (categoryId, order) ->
                val category = existingCategories.find { it.id == categoryId }
                    ?: throw Exception("Category $categoryId not found")

                // Each copy gets its own timestamp from OraClock.now(), so updatedAt can differ
                // slightly between categories in one reorder.
                val result = storage.updateCategory(
                    category.copy(orderIndex = order, updatedAt = OraClock.now().toEpochMilliseconds()),
                    businessId
                )
                if (result is NetworkResult.Error) {
                    throw Exception(result.message)
                }
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            // The caught message becomes the error text: either the not-found text or the storage
            // message. Exceptions thrown by storage calls inside the loop also end up here, and
            // the fallback text covers exceptions that have no message.
            DataResult.Error(e.message ?: "Failed to reorder categories")
        }
    }
}
