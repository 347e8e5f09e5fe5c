package com.garmenix.project.data.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.sources.remote.supabase.models.FacetFlowCategoryDto

/**
 * Extension function to find the full category path for a category
 */
fun List<FacetFlowCategoryDomain>.getCategoryPath(categoryId: String): List<FacetFlowCategoryDomain>? {
    return findPath(this, categoryId, emptyList())
}

/**
 * Extension function to flatten the category hierarchy into a map
 */
fun List<FacetFlowCategoryDomain>.toFlatMap(): Map<String, FacetFlowCategoryDomain> {
    val result = mutableMapOf<String, FacetFlowCategoryDomain>()
    addToMap(result, this)
    return result
}

/**
 * Build full category path from the root down to the given category
 */
fun List<FacetFlowCategoryDto>.buildPath(categoryId: String): List<FacetFlowCategoryDto> {
    val path = mutableListOf<FacetFlowCategoryDto>()
    // Duplicate ids keep the last entry.
    val categoryMap = associateBy { it.id }

    var currentCategory = categoryMap[categoryId]
    while (currentCategory != null) {
        // Prepending while walking up keeps the root first; an unknown id yields an empty list.
        path.add(0, currentCategory)
        currentCategory = currentCategory.parentCategoryId?.let { categoryMap[it] }
    }

    return path
}

/**
 * Get category depth in the hierarchy
 */
fun List<FacetFlowCategoryDto>.getCategoryDepth(categoryId: String): Int {
    // A root has depth 0: root, child, grandchild gives size 3, depth 2. An unknown id gives -1.
    return buildPath(categoryId).size - 1
}

// Helper functions
private fun findPath(
    categories: List<FacetFlowCategoryDomain>,
    targetId: String,
    currentPath: List<FacetFlowCategoryDomain>
): List<FacetFlowCategoryDomain>? {
    // Depth-first, so the first match in list order wins; null if absent.
    for (category in categories) {
        val newPath = currentPath + category
        if (category.id == targetId) {
            return newPath
        }
        if (category.hasChildren()) {
            val result = findPath(category.children, targetId, newPath)
            if (result != null) return result
        }
    }
    return null
}

private fun addToMap(
    map: MutableMap<String, FacetFlowCategoryDomain>,
    categories: List<FacetFlowCategoryDomain>
) {
    // A repeated id overwrites the earlier entry.
    categories.forEach { category ->
        map[category.id] = category
        if (category.hasChildren()) {
            addToMap(map, category.children)
        }
    }
}
