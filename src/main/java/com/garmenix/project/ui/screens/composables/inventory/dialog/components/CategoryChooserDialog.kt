/*
 * Draws a two-stage AlertDialog that reads everything from FacetFlowUiState. While no flow of the
 * requested facet type is selected, it lists those flows. Once one is selected, it lists that
 * flow's category tree as indented buttons. Every choice goes back through
 * FacetFlowScreenModel.onAction, so the dialog keeps no selection of its own and redraws from
 * whatever state comes back. Both a flow pick and a category pick also call
 * onCategoryManuallyChanged, while Done and dismiss only close the dialog.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

/**
 * Picks a flow of [categoryType] and then a category in it: choosing a flow selects it and loads its
 * categories, choosing a category selects the path from the flow's root down to it.
 */
@Composable
internal fun CategoryChooserDialog(
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    businessId: String,
    businessType: BusinessType,
    categoryType: FacetType,
    onDismiss: () -> Unit,
    onCategoryManuallyChanged: () -> Unit,
) {
    // A selected flow of a different facet type counts as no selection, so the dialog shows the
    // flow list instead of a tree of the wrong type.
    val selectedFlow = facetFlowState.selectedFlow?.takeIf { it.facetType == categoryType }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Done") } },
        title = { Text(selectedFlow?.name ?: "Choose a category group") },
        text = {
            Column(modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                if (selectedFlow == null) {
                    // Flows of other facet types are left out; if none match, the column is empty
                    // and only Done remains.
                    facetFlowState.facetFlows.filter { it.facetType == categoryType }.forEach { flow ->
                        TextButton(onClick = {
                            facetFlowScreenModel.onAction(FacetFlowAction.SelectFlow(flow))
                            facetFlowScreenModel.onAction(FacetFlowAction.FetchFlowCategories(flow.flowId, businessId))
                            onCategoryManuallyChanged()
                        }) { Text(flow.name) }
                    }
                } else {
                    // Categories fetched into flowCategories take priority; while that list is
                    // empty, the categories carried inside the selected flow are shown instead.
                    val tree = facetFlowState.flowCategories.ifEmpty { selectedFlow.categories }
                    // Depth-first search that returns the chain from a root down to the node whose
                    // id is target, root first, or null when nothing matches. For the tree A > B >
                    // C and target C, it returns [A, B, C]. If ids repeat, the first match in
                    // pre-order wins.
                    fun path(nodes: List<FacetFlowCategoryDomain>, target: String): List<FacetFlowCategoryDomain>? {
                        nodes.forEach { node ->
                            if (node.id == target) return listOf(node)
                            path(node.children, target)?.let { return listOf(node) + it }
                        }
                        return null
                    }
                    // Flattens the tree in pre-order and pairs each node with its depth, counting
                    // roots as 0; depth times 16 dp gives the indent, so a grandchild starts 32 dp
                    // in.
                    fun rows(nodes: List<FacetFlowCategoryDomain>, depth: Int): List<Pair<FacetFlowCategoryDomain, Int>> =
                        nodes.flatMap { node -> listOf(node to depth) + rows(node.children, depth + 1) }
                    rows(tree, 0).forEach { (node, depth) ->
                        TextButton(
                            onClick = {
                                facetFlowScreenModel.onAction(FacetFlowAction.OnHierarchyChanged(path(tree, node.id).orEmpty()))
                                onCategoryManuallyChanged()
                            },
                            modifier = Modifier.padding(start = (depth * 16).dp),
                        ) {
                            // Only the last node of the current hierarchy is bold; its ancestors
                            // stay normal weight.
                            val chosen = facetFlowState.categoryHierarchy.lastOrNull()?.id == node.id
                            Text(node.categoryName, fontWeight = if (chosen) FontWeight.Bold else FontWeight.Normal)
                        }
                    }
                    // Sends only ClearFlow and does not call onCategoryManuallyChanged; the flow
                    // list returns only when the resulting state has no selected flow of this
                    // type.
                    TextButton(onClick = { facetFlowScreenModel.onAction(FacetFlowAction.ClearFlow) }) { Text("Choose another group") }
                }
            }
        },
    )
}
