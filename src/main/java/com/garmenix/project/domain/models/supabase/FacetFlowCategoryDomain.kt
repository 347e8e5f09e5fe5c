/*
 * Models one node of a category tree in which each node holds its own children, with helpers that
 * walk that nesting recursively. Descendant lists and id lookups follow only the children lists,
 * not parentCategoryId or level.
 */
package com.garmenix.project.domain.models.supabase

import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage
import com.garmenix.project.domain.time.OraClock

data class FacetFlowCategoryDomain(
    val id: String = "",
    val flowId: String = "",
    val businessId: String = "",
    val categoryName: String = "",
    val parentCategoryId: String? = null,
    val level: Int = 0,
    val orderIndex: Int = 0,
    val children: List<FacetFlowCategoryDomain> = emptyList(),
    val facetType: FacetType = FacetType.PRODUCT,
    val isFlowRoot: Boolean = false,
    val createdAt: Long = OraClock.now().toEpochMilliseconds(),
    val updatedAt: Long = OraClock.now().toEpochMilliseconds(),
    val countsInProfit: Boolean = true,
    val defaultCoverage: ExpenseCoverage? = null
) {
    fun hasChildren(): Boolean = children.isNotEmpty()

    fun isRoot(): Boolean = parentCategoryId == null

    /**
     * Collects in depth-first pre-order: for children A (holding A1) and B, the result is A, A1,
     * B; with no children it is empty.
     */
    fun getAllDescendants(): List<FacetFlowCategoryDomain> {
        val descendants = mutableListOf<FacetFlowCategoryDomain>()
        for (child in children) {
            descendants.add(child)
            descendants.addAll(child.getAllDescendants())
        }
        return descendants
    }

    fun getDescendantIds(): List<String> = getAllDescendants().map { it.id }

    /**
     * Checks this node before its subtrees, so with duplicate ids the first match in pre-order
     * wins; gives null when none matches.
     */
    fun findCategoryById(categoryId: String): FacetFlowCategoryDomain? {
        if (id == categoryId) return this
        for (child in children) {
            val found = child.findCategoryById(categoryId)
            if (found != null) return found
        }
        return null
    }
}
