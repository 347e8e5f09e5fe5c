/*
 * Builds category data for facet flows by combining a local store with a remote repository.
 * Hydration swaps each flow's categories for a tree rebuilt from locally stored rows whenever such
 * rows exist. It then takes the business's stored categories as the overall list, or the flattened
 * flow trees when that list is empty. Remote fetches write every category of the returned tree
 * into the local store as flat rows, which later local lookups read back. Local read errors count
 * as empty results instead of being passed on.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.data.mapper.buildCategoryTree
import com.garmenix.project.data.mapper.flattenCategoryTree
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.supabase.FacetFlowRepository
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.domain.utils.DataResult

class FacetFlowCategoryFetcherImpl(
    private val facetFlowLocalRepository: FacetFlowLocalRepository,
    private val facetFlowRepository: FacetFlowRepository,
    private val categoryUseCase: CategoryUseCase
) : FacetFlowCategoryFetcher {

    /**
     * Attaches locally cached category trees to flows and derives the available category list,
     * preferring the business's stored categories and falling back to the flattened flow categories.
     */
    override suspend fun hydrateFlowsWithCategories(
        flows: List<FacetFlowDomain>,
        businessId: String
    ): HydratedFacetFlows {
        // Reassigned on each pass so later replacements build on earlier ones; flows without local
        // rows keep their incoming categories.
        var updatedFlows = flows

        flows.forEach { flow ->
            val localCategoryTree = getLocalCategoryTree(flow.flowId)
            // An empty local tree leaves that flow's existing categories untouched.
            if (localCategoryTree.isNotEmpty()) {
                updatedFlows = updatedFlows.map { latestFlow ->
                    if (latestFlow.flowId == flow.flowId) {
                        latestFlow.copy(categories = localCategoryTree)
                    } else {
                        latestFlow
                    }
                }
            }
        }

        // Flattens the possibly replaced trees, so local data wins wherever it was found.
        val flattenedCategories = updatedFlows.flatMap { flow ->
            categoryUseCase.flattenCategories(flow.categories)
        }

        // A failed business lookup returns an empty list, which triggers the fallback below.
        val businessCategories = getAllCategoriesForBusiness(businessId)

        return HydratedFacetFlows(
            flows = updatedFlows,
            allCategories = businessCategories.ifEmpty { flattenedCategories }
        )
    }

    override suspend fun getLocalCategoryTree(flowId: String): List<FacetFlowCategoryDomain> {
        val r = facetFlowLocalRepository.getCategoriesByFlowId(flowId)
        // Any non-Success result is treated the same as having no cached categories.
        val localCats = if (r is DataResult.Success) r.data else emptyList()
        return if (localCats.isNotEmpty()) {
            // Stored rows are flat, so they are mapped to DTOs for buildCategoryTree to nest them
            // back into a tree.
            localCats.map { it.toDto() }.buildCategoryTree()
        } else {
            emptyList()
        }
    }

    override suspend fun getAllCategoriesForBusiness(businessId: String): List<FacetFlowCategoryDomain> {
        return when (val result = facetFlowLocalRepository.getCategoriesByBusinessId(businessId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> emptyList()
        }
    }

    override suspend fun fetchRemoteCategories(
        flowId: String,
        businessId: String
    ): DataResult<List<FacetFlowCategoryDomain>> {
        // The remote result is returned unchanged; the also block only stores it locally as a side
        // effect.
        return facetFlowRepository.fetchCategories(flowId, businessId).also { result ->
            if (result is DataResult.Success) {
                // Flattening first means each nested category becomes its own row; for example, a
                // root with two children gives three inserts.
                val flattened = result.data.flattenCategoryTree().map { it.toDomain() }
                flattened.forEach { facetFlowLocalRepository.insertCategory(it) }
            }
        }
    }

    /**
     * Depth-first and pre-order: each child id comes before that child's descendants, and the
     * starting id itself is left out. A failed child lookup ends that branch without an error.
     */
    override suspend fun collectDescendantCategoryIds(categoryId: String): List<String> {
        val children = when (val childResult = facetFlowLocalRepository.getChildCategories(categoryId)) {
            is DataResult.Success -> childResult.data
            is DataResult.Error -> emptyList()
        }

        // With A having children B and C, and B having child D, the call for A returns [B, D, C].
        val result = mutableListOf<String>()
        children.forEach { child ->
            result.add(child.id)
            result.addAll(collectDescendantCategoryIds(child.id))
        }
        return result
    }
}
