package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.CategoryBuilder
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.utils.filterByType

// Category manager of the inventory screen: the CategoryBuilder of the add dialog in a plain dialog,
// for the facet type of the selected tab.
@Composable
fun InventoryContentCategoryManagerDialog(
    businessId: String,
    businessType: BusinessType,
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    facetType: FacetType,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large, modifier = Modifier.widthIn(max = 720.dp).heightIn(max = 720.dp)) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Categories", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                    TextButton(onClick = onDismiss) { Text("Close") }
                }
                Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                    CategoryBuilder(
                        availableTiers = facetFlowState.flowCategories,
                        filteredFlows = facetFlowState.facetFlows.filterByType(facetType),
                        currentFlow = facetFlowState.selectedFlow,
                        hierarchyNodes = facetFlowState.categoryHierarchy,
                        onTiersChanged = { facetFlowScreenModel.onAction(FacetFlowAction.OnHierarchyChanged(it)) },
                        onStartOver = onDismiss,
                        onCategorySelected = { category ->
                            facetFlowScreenModel.onAction(FacetFlowAction.CreateCategory(category, businessId))
                        },
                        onFlowSelected = { flow ->
                            facetFlowScreenModel.onAction(
                                FacetFlowAction.CreateFacetFlow(flow.copy(businessId = businessId, facetType = facetType))
                            )
                        },
                        businessId = businessId,
                        modifier = Modifier.fillMaxWidth(),
                        facetFlowState = facetFlowState,
                        facetFlowScreenModel = facetFlowScreenModel,
                        businessType = businessType,
                        currentFacetType = facetType,
                    )
                }
            }
        }
    }
}
