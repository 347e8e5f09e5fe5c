/*
 * Flattens facet-flow category trees and derives lookup maps from them: descendant id sets per
 * category and per flow, product and raw material counts per category, and labels for expense
 * category pickers. computeAllCategories and computeDescendantCategoryIdsByCategory are meant to
 * run first, because the flow sets, counts and labels take their outputs as parameters. A count
 * for a category includes items in any nested child.
 */
package com.garmenix.project.ui.screens.composables.inventory.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain

/**
 * Pre-order walk, parent before children: A with children B (holding C) and D yields A, B, C, D.
 */
internal fun flattenCategoryTree(
    categories: List<FacetFlowCategoryDomain>
): List<FacetFlowCategoryDomain> {
    return categories.flatMap { category ->
        listOf(category) + flattenCategoryTree(category.children)
    }
}

internal fun computeAllCategories(facetFlows: List<FacetFlowDomain>): List<FacetFlowCategoryDomain> {
    return facetFlows.flatMap { flow ->
        flattenCategoryTree(flow.categories)
    }
}

// Maps every category in the tree (roots and all nested children) to its own id plus all descendant ids.
internal fun computeDescendantCategoryIdsByCategory(
    facetFlows: List<FacetFlowDomain>
): Map<String, Set<String>> {
    // A category id that appears again replaces the earlier entry, because registerCategory
    // assigns by key.
    return buildMap {
        facetFlows.forEach { flow ->
            flow.categories.forEach { category ->
                registerCategory(this, category)
            }
        }
    }
}

internal fun computeDescendantCategoryIdsByFlow(
    facetFlows: List<FacetFlowDomain>,
    allCategories: List<FacetFlowCategoryDomain>,
    descendantCategoryIdsByCategory: Map<String, Set<String>>
): Map<String, Set<String>> {
    // Categories are picked by their own flowId field, not by membership in flow.categories; if
    // two flows share an id, associate keeps the last one.
    return facetFlows.associate { flow ->
        flow.flowId to allCategories
            .filter { it.flowId == flow.flowId }
            .flatMap { category ->
                buildSet {
                    add(category.id)
                    // orEmpty keeps the category's own id in the result even when it has no entry
                    // in the map.
                    addAll(descendantCategoryIdsByCategory[category.id].orEmpty())
                }
            }.toSet()
    }
}

internal fun computeCategoryProductCounts(
    productItemsList: List<ProductDomain>,
    descendantCategoryIdsByCategory: Map<String, Set<String>>
): Map<String, Int> {
    // Each set holds the category itself plus descendants, so a product in C counts toward C, B
    // and A; service products are excluded.
    return descendantCategoryIdsByCategory.mapValues { (_, descendantIds) ->
        productItemsList.count { !it.isService && it.categoryId in descendantIds }
    }
}

internal fun computeCategoryRawMaterialCounts(
    rawMaterialsList: List<RawMaterialDomain>,
    descendantCategoryIdsByCategory: Map<String, Set<String>>
): Map<String, Int> {
    return descendantCategoryIdsByCategory.mapValues { (_, descendantIds) ->
        rawMaterialsList.count { it.categoryId in descendantIds }
    }
}

internal fun computeCategoryLabelsById(
    allCategories: List<FacetFlowCategoryDomain>
): Map<String, String> {
    // When an id appears more than once, associate keeps the label of the last occurrence.
    return allCategories.associate { category ->
        category.id to category.buildCategorySearchText(allCategories)
    }
}

internal fun computeExpenseCategoryOptions(
    allCategories: List<FacetFlowCategoryDomain>
): List<Pair<String, String>> {
    // sortedBy is stable, so equal labels keep their flattened tree order.
    return allCategories
        .filter { it.facetType == FacetType.EXPENSE }
        .map { category ->
            category.id to category.buildCategorySearchText(allCategories)
        }
        .sortedBy { it.second }
}

internal fun computeAvailableExpenseCategories(
    expenseList: List<ExpenseDomain>,
    categoryLabelsById: Map<String, String>
): List<Pair<String, String>> {
    // Lists only the categories actually used by expenses: ids "x", "x", null and a blank id give
    // one entry for "x", and ids without a label are dropped.
    return expenseList
        .mapNotNull { it.categoryId }
        .filter { it.isNotBlank() }
        .distinct()
        .mapNotNull { categoryId ->
            categoryLabelsById[categoryId]?.let { label -> categoryId to label }
        }
        .sortedBy { it.second }
}

/**
 * Depth-first collection that starts with the category's own id; the set removes repeated ids.
 */
private fun collectDescendantCategoryIds(category: FacetFlowCategoryDomain): Set<String> {
    val ids = mutableSetOf<String>()
    fun visit(node: FacetFlowCategoryDomain) {
        ids += node.id
        node.children.forEach(::visit)
    }
    visit(category)
    return ids
}

/**
 * Every nested node gets its own entry, and each entry re-walks that node's subtree, so a node is
 * visited once per ancestor.
 */
private fun registerCategory(
    descendantCategoryIdsByCategory: MutableMap<String, Set<String>>,
    category: FacetFlowCategoryDomain
) {
    descendantCategoryIdsByCategory[category.id] = collectDescendantCategoryIds(category)
    category.children.forEach { child ->
        registerCategory(descendantCategoryIdsByCategory, child)
    }
}
