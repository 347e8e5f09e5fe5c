package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import kotlin.uuid.Uuid

/**
 * Step-by-step category picker. Without a flow it lists the flows of the current facet type (and
 * creates new ones through [onFlowSelected]); inside a flow it lists the category tree, a tap
 * selects the path down to that category through [onTiersChanged], and new categories are created
 * under the deepest selected one through [onCategorySelected]. Done closes it via [onStartOver].
 */
@Composable
fun CategoryBuilder(
    availableTiers: List<FacetFlowCategoryDomain>,
    filteredFlows: List<FacetFlowDomain>,
    currentFlow: FacetFlowDomain?,
    hierarchyNodes: List<FacetFlowCategoryDomain>,
    onTiersChanged: (List<FacetFlowCategoryDomain>) -> Unit,
    onStartOver: () -> Unit,
    onCategorySelected: (FacetFlowCategoryDomain) -> Unit,
    onFlowSelected: (FacetFlowDomain) -> Unit,
    businessId: String,
    modifier: Modifier = Modifier,
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    businessType: BusinessType,
    currentFacetType: FacetType,
) {
    var newName by remember(currentFlow?.flowId) { mutableStateOf("") }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (currentFlow == null) {
            Text("Category groups", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            filteredFlows.forEach { flow ->
                TextButton(onClick = {
                    facetFlowScreenModel.onAction(FacetFlowAction.SelectFlow(flow))
                    facetFlowScreenModel.onAction(FacetFlowAction.FetchFlowCategories(flow.flowId, businessId))
                }) { Text(flow.name) }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(currentFlow.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                TextButton(onClick = { facetFlowScreenModel.onAction(FacetFlowAction.ClearFlow) }) { Text("Change group") }
            }
            val tree = availableTiers.ifEmpty { currentFlow.categories }
            fun path(nodes: List<FacetFlowCategoryDomain>, id: String): List<FacetFlowCategoryDomain>? {
                nodes.forEach { node ->
                    if (node.id == id) return listOf(node)
                    path(node.children, id)?.let { return listOf(node) + it }
                }
                return null
            }
            fun rows(nodes: List<FacetFlowCategoryDomain>, depth: Int): List<Pair<FacetFlowCategoryDomain, Int>> =
                nodes.flatMap { node -> listOf(node to depth) + rows(node.children, depth + 1) }
            rows(tree, 0).forEach { (node, depth) ->
                val selected = hierarchyNodes.lastOrNull()?.id == node.id
                TextButton(onClick = { onTiersChanged(path(tree, node.id).orEmpty()) }, modifier = Modifier.padding(start = (depth * 16).dp)) {
                    Text(node.categoryName, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
        // A new flow at the top level, or a new category under the deepest selected one.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = newName,
                onValueChange = { newName = it },
                label = { Text(if (currentFlow == null) "New group" else "New category") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            Button(enabled = newName.isNotBlank(), onClick = {
                if (currentFlow == null) {
                    onFlowSelected(FacetFlowDomain(flowId = Uuid.random().toString(), businessId = businessId, name = newName.trim(), facetType = currentFacetType))
                } else {
                    onCategorySelected(
                        FacetFlowCategoryDomain(
                            id = Uuid.random().toString(),
                            flowId = currentFlow.flowId,
                            businessId = businessId,
                            categoryName = newName.trim(),
                            parentCategoryId = hierarchyNodes.lastOrNull()?.id,
                            level = hierarchyNodes.size,
                            facetType = currentFacetType,
                        )
                    )
                }
                newName = ""
            }) { Text("Add") }
        }
        Button(onClick = onStartOver, modifier = Modifier.fillMaxWidth()) { Text("Done") }
    }
}
