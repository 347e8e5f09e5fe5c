package com.garmenix.project.ui.screens.composables.inventory.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.CategoryBuilder
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

/**
 * Must be called inside a Column. It shows a fixed category header and a divider, with the
 * category builder in a scrolling area below them.
 */
@Composable
@Suppress("LongParameterList", "UnusedPrivateProperty", "ReturnCount", "UnusedParameter")
fun ColumnScope.CategoryPanel(
    showCategorySelectorDialog: MutableState<Boolean>,
    facetFlowState: FacetFlowUiState,
    filteredFlows: List<FacetFlowDomain>,
    facetFlowScreenModel: FacetFlowScreenModel,
    businessId: String,
    currentFacetType: FacetType,
    businessType: BusinessType,
) {
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(16.dp),
    ) {
        // Selección de categoría
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.primaryContainer,
        ) {
            // Receives the MutableState itself, not its current value, so the content can both
            // read and change whether the selector dialog is shown.
            SurfaceContent(showCategorySelectorDialog)
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

        // Only this inner column scrolls, so the header and divider stay in place while long
        // category trees scroll beneath them.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
        ) {
            // Tier, category and flow changes go to the screen model with the business id and
            // facet type. Start-over only touches the local dialog flag.
            CategoryBuilder(
                availableTiers = facetFlowState.flowCategories,
                filteredFlows = filteredFlows,
                currentFlow = facetFlowState.selectedFlow,
                hierarchyNodes = facetFlowState.categoryHierarchy,
                onTiersChanged = { categories ->
                    onFlowCategoriesChanged(facetFlowScreenModel, categories)
                },
                onStartOver = {
                    // Solo cierra el selector, sin resetear el estado
                    showCategorySelectorDialog.value = false
                },
                onCategorySelected = { category ->
                    onCategorySelected(facetFlowScreenModel, businessId, category)
                },
                onFlowSelected = { flow ->
                    onFlowSelected(facetFlowScreenModel, businessId, currentFacetType, flow)
                },
                businessId = businessId,
                modifier = Modifier.fillMaxWidth(),
                facetFlowState = facetFlowState,
                facetFlowScreenModel = facetFlowScreenModel,
                businessType = businessType,
                currentFacetType = currentFacetType,
            )
        }
    }
}
