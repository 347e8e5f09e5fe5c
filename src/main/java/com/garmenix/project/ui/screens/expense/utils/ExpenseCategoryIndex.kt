package com.garmenix.project.ui.screens.expense.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.ui.screens.expense.models.ExpenseCategoryNode

/**
 * Read-model over the flat category list:
 *  - grouping = top-level non-flow-root categories as groups,
 *    everything below flattened under the top ancestor with the full
 *    "Food › Snacks" path kept as the label.
 *  - path lookup for any category id.
 */
class ExpenseCategoryIndex(categories: List<FacetFlowCategoryDomain>) {

    private val byId = categories.associateBy { it.id }
    private val childrenOf = categories.groupBy { it.parentCategoryId }

    val groups: List<ExpenseCategoryNode> =
        categories
            // Top level: categories without a parent or directly under a flow root.
            .filter { it.parentCategoryId == null || byId[it.parentCategoryId]?.isFlowRoot == true }
            .filterNot { it.isFlowRoot }
            .sortedBy { it.orderIndex }
            .map { top ->
                val children = descendantsAndSelf(top.id)
                    .minus(top.id)
                    .mapNotNull { byId[it] }
                    .sortedBy { it.orderIndex }
                    .map {
                        // Every descendant at any depth becomes a direct child with no children of
                        // its own. Depth survives only in path.
                        ExpenseCategoryNode(
                            id = it.id,
                            label = it.categoryName,
                            path = path(it.id),
                            children = emptyList()
                        )
                    }
                ExpenseCategoryNode(
                    id = top.id,
                    label = top.categoryName,
                    path = top.categoryName,
                    children = children
                )
            }

    /** Defaults to true when no id / unknown id. */
    fun countsInProfit(id: String?): Boolean =
        id?.let { byId[it]?.countsInProfit } ?: true

    fun path(id: String?): String {
        if (id == null) return "Uncategorized"
        val start = byId[id] ?: return "Uncategorized"
        val parts = mutableListOf(start.categoryName)
        var parent = start.parentCategoryId
        while (parent != null) {
            // An unknown parent ends the walk, and the path keeps what was found.
            val p = byId[parent] ?: break
            // Flow root names are never part of a label, so a category directly under one gets
            // just its own name.
            if (p.isFlowRoot) break
            parts += p.categoryName
            parent = p.parentCategoryId
        }
        // Parts are collected leaf-first, so reversing gives "Food › Snacks".
        return parts.reversed().joinToString(" › ")
    }

    // Leaf-only label for a category id (e.g. "Fuel"). Unknown id ➜ "Uncategorized".
    fun leaf(id: String?): String =
        id?.let { byId[it]?.categoryName } ?: "Uncategorized"

    fun descendantsAndSelf(id: String): Set<String> {
        val out = mutableSetOf(id)
        val queue = ArrayDeque(listOf(id))
        while (queue.isNotEmpty()) {
            val head = queue.removeFirst()
            for (child in childrenOf[head].orEmpty()) {
                // Adding only unseen ids keeps each category once and ends the walk even if parent
                // links loop.
                if (out.add(child.id)) queue.addLast(child.id)
            }
        }
        return out
    }
}
