package com.garmenix.project.ui.screens.composables.inventory.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserUiState

import kotlinx.coroutines.CoroutineScope

// Content that fills the scaffold of the add-inventory full screen.
@Composable
private fun AddInventoryFullScreenContent(
    selectedType: InventoryType,
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    showCategorySelectorDialog: MutableState<Boolean>,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    rawMaterialState: RawMaterialUiState,
    onInventoryAdded: (String, String) -> Unit,
    onAddProductItem: (String, String, String) -> Unit,
    onClickAddExpense: (String, String) -> Unit,
    onDismiss: () -> Unit,
    onClickAddRawMaterial: (String, String) -> Unit,
    authState: AuthenticationUiState,
    scope: CoroutineScope,
    userState: UserUiState,
    entryMode: MutableState<EntryMode>,
    formDirty: MutableState<Boolean>,
    paddingValues: PaddingValues
) {
    // Service entries sit on the surface colour; every other inventory type uses the plain
    // background.
    val contentBackground = if (selectedType == InventoryType.SERVICE) {
        MaterialTheme.colorScheme.surface
    } else {
        MaterialTheme.colorScheme.background
    }
    // Background is applied before padding, so the colour also fills the area under the scaffold
    // bars, not just the padded content.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(contentBackground)
            .padding(paddingValues)
    ) {
        // All state and callbacks pass straight through; this wrapper only sets the background,
        // size and insets.
        InventoryFullScreenBoxContent(
            selectedType = selectedType,
            facetFlowState = facetFlowState,
            facetFlowScreenModel = facetFlowScreenModel,
            showCategorySelectorDialog = showCategorySelectorDialog,
            businessId = businessId,
            inventoryId = inventoryId,
            businessType = businessType,
            productState = productState,
            productScreenModel = productScreenModel,
            rawMaterialState = rawMaterialState,
            onInventoryAdded = onInventoryAdded,
            onAddProductItem = onAddProductItem,
            onClickAddExpense = onClickAddExpense,
            onDismiss = onDismiss,
            onClickAddRawMaterial = onClickAddRawMaterial,
            authState = authState,
            scope = scope,
            userState = userState,
            entryMode = entryMode,
            formDirty = formDirty
        )
    }
}

/**
 * Title row of the category selector, with a close button at the end.
 */
@Composable
private fun CategoryHeader(
    showCategorySelectorDialog: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the text column all width the close button leaves, so long titles wrap
        // instead of pushing the button off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Choose Category",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
            Text(
                text = "Pick a facet flow, then drill down level by level.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.78f)
            )
        }

        IconButton(
            onClick = remember {
                {
                    // Only hides the category selector; no facet flow or category choice is reset
                    // here.
                    showCategorySelectorDialog.value = false
                }
            },
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Close"
            )
        }
    }
}

// Creates the flow under the current business and facet type; all other fields are kept.
private fun onCreateFacetFlow(
    facetFlowScreenModel: FacetFlowScreenModel,
    businessId: String,
    currentFacetType: FacetType,
    flow: FacetFlowDomain
) {
    // The action gets a copy; the caller's flow object is left unchanged.
    facetFlowScreenModel.onAction(
        FacetFlowAction.CreateFacetFlow(
            flow.copy(
                businessId = businessId,
                parentFacetType = currentFacetType
            )
        )
    )
}

/**
 * Unlike a new flow, the category is sent as given and the business id travels beside it rather
 * than being written into it.
 */
private fun onCreateCategory(
    facetFlowScreenModel: FacetFlowScreenModel,
    businessId: String,
    category: FacetFlowCategoryDomain
) {
    facetFlowScreenModel.onAction(
        FacetFlowAction.CreateCategory(
            category,
            businessId
        )
    )
}

/**
 * The list is forwarded as given, order included; an empty list is passed on too.
 */
private fun onHierarchyChanged(
    facetFlowScreenModel: FacetFlowScreenModel,
    hierarchy: List<FacetFlowDomain>
) {
    facetFlowScreenModel.onAction(FacetFlowAction.OnHierarchyChanged(hierarchy))
}
