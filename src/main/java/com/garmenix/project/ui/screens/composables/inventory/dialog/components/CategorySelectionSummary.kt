/*
 * Shows the chosen flow and its category path as a horizontally scrolling row of chips joined by
 * arrows, or a placeholder text when neither is set. The function holds no selection state: the
 * caller passes the flow and hierarchy in, receives each change through onHierarchyChanged, and
 * recomposes this with the new list. Clicking a chip truncates the path to that chip, and the
 * close button on the last chip steps up one level. The callback only ever receives a category
 * list, so the flow itself is never cleared from here.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain

/**
 * Breadcrumb positions map to hierarchy positions by subtracting one when a flow is present,
 * because the flow name occupies slot 0 ahead of the category names.
 */
@Composable
fun CategorySelectionSummary(
    selectedFlow: FacetFlowDomain?,
    categoryHierarchy: List<FacetFlowCategoryDomain>,
    onHierarchyChanged: (List<FacetFlowCategoryDomain>) -> Unit,
    modifier: Modifier = Modifier
) {
    // Flow name first, then category names in hierarchy order; a null flow adds nothing, so no
    // flow plus an empty hierarchy gives an empty list.
    val breadcrumbItems = buildList {
        selectedFlow?.let { add(it.name) }
        addAll(categoryHierarchy.map { it.categoryName })
    }
    
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Reached only when the flow is null and the hierarchy is empty.
        if (breadcrumbItems.isEmpty()) {
            Text(
                text = "No category selected",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Medium
            )
        } else {
            // Horizontal scrolling keeps deep paths on one line instead of wrapping, and the
            // remembered scroll state keeps the position across recompositions.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Index 0 gets root styling whether it holds the flow name or, when there is no
                // flow, the first category.
                breadcrumbItems.forEachIndexed { index, label ->
                    val isRoot = index == 0
                    // Only the final chip gets the close button, and only non-final chips are
                    // followed by an arrow.
                    val isLast = index == breadcrumbItems.lastIndex
                    
                    // The root uses the primary container colours; other chips use a 12% tint of
                    // primary with primary text.
                    val containerColor = if (isRoot) 
                        MaterialTheme.colorScheme.primaryContainer 
                    else 
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                        
                    val labelColor = if (isRoot)
                        MaterialTheme.colorScheme.onPrimaryContainer
                    else
                        MaterialTheme.colorScheme.primary
                        
                    val iconColor = if (isRoot)
                        MaterialTheme.colorScheme.onPrimaryContainer
                    else
                        MaterialTheme.colorScheme.primary
                    
                    // Create a stable reference for onClick lambda
                    val onClick = remember(selectedFlow, index, categoryHierarchy, onHierarchyChanged) {
                        {
                            // Example: flow "A" with hierarchy [X, Y] gives chips [A, X, Y];
                            // clicking X at index 1 yields categoryIndex 0 and sends take(1) =
                            // [X]. Without a flow, clicking Y at index 1 sends take(2), the
                            // unchanged list.
                            if (selectedFlow != null && index == 0) {
                                // Clicked root (Flow) - clear the hierarchy
                                onHierarchyChanged(emptyList())
                            } else {
                                // Clicked category node
                                val categoryIndex = if (selectedFlow != null) index - 1 else index
                                // Since index is never negative and the flow's index 0 is handled
                                // above, this check passes for every chip that reaches it.
                                if (categoryIndex >= 0) {
                                    // Keep categories up to the clicked index
                                    onHierarchyChanged(categoryHierarchy.take(categoryIndex + 1))
                                }
                            }
                        }
                    }
                    
                    AssistChip(
                        onClick = onClick,
                        label = { Text(label) },
                        leadingIcon = if (isRoot) {
                            {
                            }
                        } else {
                            null
                        },
                        trailingIcon = if (isLast) {
                            {
                                // Create a stable reference for the close button click
                                val onCloseClick = remember(selectedFlow, categoryHierarchy, onHierarchyChanged) {
                                    {
                                        // With a flow and hierarchy [X, Y] this sends [X]; with a
                                        // flow and an empty hierarchy the last chip is the flow,
                                        // and the callback receives an empty list.
                                        if (selectedFlow != null && categoryHierarchy.isEmpty()) {
                                            // Removing the flow node -> clear the hierarchy
                                            onHierarchyChanged(emptyList())
                                        } else {
                                            // Removing the last category -> go up one level
                                            onHierarchyChanged(categoryHierarchy.dropLast(1))
                                        }
                                    }
                                }
                                
                                IconButton(
                                    onClick = onCloseClick,
                                    modifier = Modifier.size(18.dp)
                                ) {
                                }
                            }
                        } else {
                            null
                        },
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = containerColor,
                            labelColor = labelColor,
                            leadingIconContentColor = iconColor
                        )
                    )
                    
                    // Arrows go only between chips, so n items get n−1 arrows.
                    if (!isLast) {
                        Icon(
                            Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}
