/*
 * Derives display labels and groupings from category trees in which each category holds child
 * categories and may name its parent by id. findDeepestCategory and flattenCategories walk down
 * the children links depth first. getCategoryDisplayName and groupProductsByRootCategory climb
 * parentCategoryId links through flat lookups instead. The class keeps no state, so each call
 * depends only on its arguments.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

/**
 * Implementation of [CategoryUseCase] for product categorization logic.
 */
class CategoryUseCaseImpl : CategoryUseCase {

    /**
     * A flow with no categories yields the flow's own name. Otherwise every category without
     * children is collected, and the name of the one with the highest level wins. For example,
     * with leaves at levels 2 and 3, the level-3 name is returned.
     */
    override fun findDeepestCategory(flow: FacetFlowDomain): String {
        if (flow.categories.isEmpty()) return flow.name

        // Find the deepest category (highest level number)
        val leafCategories = mutableListOf<FacetFlowCategoryDomain>()
        fun findLeaves(categories: List<FacetFlowCategoryDomain>) {
            categories.forEach { category ->
                if (category.children.isEmpty()) {
                    leafCategories.add(category)
                } else {
                    findLeaves(category.children)
                }
            }
        }

        findLeaves(flow.categories)

        // On a tie in level, maxByOrNull keeps the first leaf met in depth-first order.
        return leafCategories
            .maxByOrNull { it.level }
            ?.categoryName
            ?: flow.name
    }

    override fun getCategoryDisplayName(
        categoryId: String,
        allCategories: List<FacetFlowCategoryDomain>,
        facetFlows: List<FacetFlowDomain>
    ): String {
        // First, try to find in all categories
        val category = allCategories.firstOrNull { it.id == categoryId }
        // An id that matches no category is tried as a flow id, and "Uncategorized" is returned if
        // neither matches.
        if (category == null) {
            // Not found in categories, try facet flows
            val flow = facetFlows.firstOrNull { it.flowId == categoryId }
            return flow?.name ?: "Uncategorized"
        }

        // Build the hierarchical path
        val path = mutableListOf<String>()
        var currentCategory: FacetFlowCategoryDomain? = category

        // Each ancestor is inserted at the front, so the path reads from the root down. For
        // example, Shirts whose parent is Tops, with Tops having no parent, gives "Tops > Shirts".
        // The walk stops at the first parent id not found in allCategories.
        while (currentCategory != null) {
            path.add(0, currentCategory.categoryName)
            currentCategory = allCategories.firstOrNull {
                it.id == currentCategory?.parentCategoryId
            }
        }

        return path.joinToString(" > ")
    }

    /**
     * Produces a pre-order list in which each category comes directly before all of its
     * descendants. For example, [A(children B, C), D] gives A, B, C, D.
     */
    override fun flattenCategories(categories: List<FacetFlowCategoryDomain>): List<FacetFlowCategoryDomain> {
        val result = mutableListOf<FacetFlowCategoryDomain>()
        categories.forEach { category ->
            result.add(category)
            if (category.children.isNotEmpty()) {
                result.addAll(flattenCategories(category.children))
            }
        }
        return result
    }

    /**
     * Each product is keyed by the top ancestor of its category. The groups are sorted by category
     * name, and associate builds an insertion-ordered map, so that order is kept.
     */
    override fun groupProductsByRootCategory(
        products: List<ProductDomain>,
        facetFlows: List<FacetFlowDomain>,
        allCategories: List<FacetFlowCategoryDomain>
    ): Map<FacetFlowCategoryDomain, List<ProductDomain>> {
        // Build a map of all categories by ID
        val allCategoriesById = mutableMapOf<String, FacetFlowCategoryDomain>()

        // Add categories from facet flows
        facetFlows.forEach { flow ->
            fun collectCategories(categories: List<FacetFlowCategoryDomain>) {
                categories.forEach { category ->
                    allCategoriesById[category.id] = category
                    // Descendants are registered at any depth, so a product linked to a deep child
                    // still finds its ancestors.
                    collectCategories(category.children)
                }
            }
            collectCategories(flow.categories)
        }

        // Add categories from the provided list
        allCategories.forEach { category ->
            if (!allCategoriesById.containsKey(category.id)) {
                // Only ids not already seen are added, so a category from a facet flow wins over
                // one with the same id in allCategories.
                allCategoriesById[category.id] = category
            }
        }

        // Function to find root category for a product
        fun findRootCategory(categoryId: String?): FacetFlowCategoryDomain {
            // A product with no category id goes under an "Uncategorized" placeholder, while an
            // unknown id gets a separate "-" placeholder.
            if (categoryId == null) {
                return FacetFlowCategoryDomain(
                    "uncategorized",
                    "",
                    categoryName = "Uncategorized"
                )
            }

            // Check if category exists in map
            if (!allCategoriesById.containsKey(categoryId)) {
                return FacetFlowCategoryDomain(
                    "-",
                    "",
                    categoryName = "-"
                )
            }

            fun findRoot(category: FacetFlowCategoryDomain): FacetFlowCategoryDomain {
                val parentId = category.parentCategoryId
                if (parentId == null) {
                    return category
                }

                val parent = allCategoriesById[parentId]
                // A parent id missing from the map sends the product to "Uncategorized" rather
                // than to the last ancestor that was found.
                return if (parent == null) {
                    FacetFlowCategoryDomain(
                        "uncategorized",
                        "",
                        categoryName = "Uncategorized"
                    )
                } else {
                    findRoot(parent)
                }
            }

            val category = allCategoriesById[categoryId]
            return if (category == null) {
                FacetFlowCategoryDomain(
                    "uncategorized",
                    "",
                    categoryName = "Uncategorized"
                )
            } else {
                findRoot(category)
            }
        }

        // Group products by root category
        return products
            .groupBy { product ->
                findRootCategory(product.categoryId)
            }
            .entries
            .sortedBy { it.key.categoryName }
            .associate { it.key to it.value }
    }
}
