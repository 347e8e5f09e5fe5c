/*
 * Renders a drill-down category picker for a dropdown menu. The top level shows "All categories",
 * "Uncategorized" and one row per facet flow; choosing a flow descends into its category tree.
 * Navigation lives in two saveable states, the open flow id and a stack of category ids, both
 * seeded from the current selection so the menu reopens at that selection's level. Each level's
 * rows are resolved through id lookup maps. Selection values are "uncategorized", "flow:<flowId>"
 * or a plain category id, and clicking a leaf category reports it and dismisses the menu.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.inventory.utils.flowFilterId
import com.garmenix.project.ui.screens.composables.inventory.utils.pathToCategory

@Composable
fun CategoryDropdownContent(
    facetFlows: List<FacetFlowDomain>,
    allCategories: List<FacetFlowCategoryDomain>,
    categoryCounts: Map<String, Int>,
    uncategorizedCount: Int,
    selectedCategoryId: String?,
    onSelectCategory: (String?) -> Unit,
    onDismiss: () -> Unit
) {
    // Lookup maps rebuilt only when the input lists change; with duplicate ids, associateBy keeps
    // the last entry.
    val categoriesById = remember(allCategories) { allCategories.associateBy { it.id } }
    val flowsById = remember(facetFlows) { facetFlows.associateBy { it.flowId } }

    // Path to selected category
    val selectedFlowFilterId = remember(selectedCategoryId) { selectedCategoryId.flowFilterId() }
    // A flow-level selection has no category path, so the path is empty. The code below reads the
    // path's first element for its flow id and its last element as the selected category.
    val selectedCategoryPath = remember(selectedCategoryId, categoriesById) {
        if (selectedFlowFilterId != null) emptyList() else categoriesById.pathToCategory(selectedCategoryId)
    }
    // A flow filter opens that flow and a category selection opens the flow of its path's first
    // element. Anything else gives null, which shows the flow list.
    val selectedFlowId = remember(selectedFlowFilterId, selectedCategoryPath) { 
        selectedFlowFilterId ?: selectedCategoryPath.firstOrNull()?.flowId 
    }

    // Initial navigation stack
    val initialNavigationStack = remember(selectedCategoryId, selectedCategoryPath) {
        // Example: for path A > B > C, if C has children the stack is [A, B, C] and C's children
        // are listed. If C is a leaf the stack is [A, B], so C is shown among its siblings with
        // its selected mark. Blank, "uncategorized" and flow selections start with an empty stack.
        if (selectedCategoryId.isNullOrBlank() || selectedCategoryId == "uncategorized" || selectedFlowFilterId != null) {
            emptyList()
        } else if (selectedCategoryPath.lastOrNull()?.children?.isNotEmpty() == true) {
            selectedCategoryPath.map { it.id }
        } else {
            selectedCategoryPath.dropLast(1).map { it.id }
        }
    }

    // Navigation State
    // currentFlowId is null if we are at the flow level.
    var currentFlowId by rememberSaveable(selectedCategoryId, facetFlows) { mutableStateOf(selectedFlowId) }
    // Both states reset to their seeds whenever a key changes, such as a new selection or new
    // lists, discarding the user's manual navigation.
    var navigationStack by rememberSaveable(selectedCategoryId, allCategories, facetFlows) { mutableStateOf(initialNavigationStack) }

    // Resolved Current Level items
    val currentParentId = navigationStack.lastOrNull()
    // When the flow id or a parent id is not found in its map, the level is empty rather than an
    // error.
    val currentCategories = remember(currentFlowId, currentParentId, flowsById, categoriesById) {
        if (currentFlowId == null) {
            emptyList() // Top level empty in navigation view, but we render flows separately
        } else if (currentParentId == null) {
            // Top of a flow
            flowsById[currentFlowId]?.categories.orEmpty()
        } else {
            // Children of a category
            categoriesById[currentParentId]?.children.orEmpty()
        }
    }

    // Stack ids missing from the map are dropped, so the breadcrumb skips them.
    val currentPath = remember(navigationStack, categoriesById) {
        navigationStack.mapNotNull { categoriesById[it] }
    }
    val currentFlowName = remember(currentFlowId, flowsById) {
        currentFlowId?.let { flowsById[it]?.name }
    }

    // Back pops one category level; once the stack is empty, it leaves the flow and returns to the
    // flow list.
    val navigateBack: () -> Unit = {
        if (navigationStack.isNotEmpty()) {
            navigationStack = navigationStack.dropLast(1)
        } else {
            // If we are at the flow root, go back to all flows
            currentFlowId = null
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Breadcrumbs
        if (!currentFlowName.isNullOrBlank() || currentPath.isNotEmpty()) {
            // Example: flow "Tops" with a stack resolving to Shirts and Casual gives "Tops >
            // Shirts > Casual".
            val breadcrumb = buildList {
                currentFlowName?.let { add(it) }
                addAll(currentPath.map { it.categoryName })
            }.joinToString(" > ")
            Text(
                text = breadcrumb,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 4.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        if (currentFlowId != null) {
            // The label names the level that Back returns to. An empty stack returns to the flow
            // list and one entry returns to the flow root. Otherwise it returns to the
            // second-to-last stack entry, and "Back" is used if that id is unknown.
            val backLabel = when {
                navigationStack.isEmpty() -> "All Categories" // Back to full list of flows
                navigationStack.size == 1 -> currentFlowName ?: "All Categories" // Back to flow root
                else -> categoriesById[navigationStack[navigationStack.lastIndex - 1]]?.categoryName ?: "Back"
            }
            
            MenuActionItem(
                label = "Back to $backLabel",
                onClick = navigateBack,
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        } else {
            // These two entries select and dismiss at once; they have no deeper level.
            MenuOptionItem(
                label = "All categories",
                selected = selectedCategoryId.isNullOrBlank(),
                onClick = { onSelectCategory(null); onDismiss() }
            )
            MenuOptionItem(
                label = "Uncategorized ($uncategorizedCount)",
                selected = selectedCategoryId == "uncategorized",
                onClick = { onSelectCategory("uncategorized"); onDismiss() }
            )
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        }

        if (currentFlowId == null) {
            // Render flows
            facetFlows.forEach { flow ->
                val count = flow.categories.sumOf { cat -> categoryCounts[cat.id] ?: 0 }
                // The count sums only the flow's root categories, using 0 for any category missing
                // from categoryCounts. Clicking a flow opens it and selects the flow filter, but
                // keeps the menu open.
                MenuOptionItem(
                    label = "${flow.name} ($count)",
                    selected = selectedCategoryId == "flow:${flow.flowId}",
                    onClick = { currentFlowId = flow.flowId; onSelectCategory("flow:${flow.flowId}") },
                    trailingContent = { 
                        Icon(
                            Icons.AutoMirrored.Filled.KeyboardArrowRight, 
                            contentDescription = null,
                            modifier = Modifier.padding(end = 12.dp).size(18.dp)
                        ) 
                    }
                )
            }
        } else {
            // Render categories for current level
            currentCategories.forEach { category ->
                val isSelected = selectedCategoryId == category.id
                // A category with children drills down instead of dismissing, and only such a
                // category gets the arrow button.
                val hasChildren = category.children.isNotEmpty()
                val count = categoryCounts[category.id] ?: 0
                
                // A row click always reports the category. A leaf then closes the menu, while a
                // parent is also pushed onto the stack so its children show next.
                MenuOptionItem(
                    label = "${category.categoryName} ($count)",
                    selected = isSelected,
                    onClick = {
                        onSelectCategory(category.id)
                        if (!hasChildren) {
                            onDismiss()
                        } else {
                            // Drill into children on row click too
                            navigationStack = navigationStack + category.id
                        }
                    },
                    trailingContent = if (hasChildren) {
                        {
                            // The arrow drills down without changing the selection, unlike a click
                            // on the row itself.
                            IconButton(
                                onClick = { 
                                    navigationStack = navigationStack + category.id 
                                },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    Icons.AutoMirrored.Filled.KeyboardArrowRight, 
                                    contentDescription = "Drill down",
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                        }
                    } else null
                )
            }
        }
    }
}
