package com.garmenix.project.ui.screens.composables.inventory.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.CategorySelectionSummary
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

// Builds the card content: the category heading, the category summary and the
// button that opens the category selector.
@Composable
private fun ColumnScope.AddInventoryFullScreenCardContent(
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    showCategorySelectorDialog: MutableState<Boolean>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        // Category selection header with button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight gives this column the width the button leaves over, so a long category
            // summary wraps here instead of pushing the button out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Category",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // The callback is remembered against the screen model, so recomposition keeps the
                // same lambda instance and it is rebuilt only when a different model is passed in.
                CategorySelectionSummary(
                    selectedFlow = facetFlowState.selectedFlow,
                    categoryHierarchy = facetFlowState.categoryHierarchy,
                    onNavigateToLevel = remember(facetFlowScreenModel) { { level -> onCategoryHierarchyChanged(facetFlowScreenModel, level) } },
                    modifier = Modifier.padding(top = 8.dp),
                )
            }

            // The click only asks for the shared dialog flag to be set to true.
            OutlinedButton(
                onClick = { setCategorySelectorDialogShown(showCategorySelectorDialog, true) },
                modifier = Modifier.wrapContentWidth(),
            ) {
                OutlinedButtonContent(facetFlowState)
            }
        }
    }
}
