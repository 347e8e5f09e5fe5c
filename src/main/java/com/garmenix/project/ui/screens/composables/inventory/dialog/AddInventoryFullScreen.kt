package com.garmenix.project.ui.screens.composables.inventory.dialog

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cafe.adriel.voyager.navigator.internal.BackHandler
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.DiscardNewItemDialog
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryEntryMode
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.inventoryItemTypeLabel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.filterByType
import com.garmenix.project.ui.utils.getFactTypeForInventoryType
import kotlinx.coroutines.CoroutineScope

/**
 * Full-screen form for adding inventory items.
 *
 * Asks for confirmation before dismissing while the form has unsaved changes.
 */
@Composable
fun AddInventoryFullScreen(
    onDismiss: () -> Unit,
    onInventoryAdded: (InventoryDomain, Boolean) -> Unit,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    onAddProductItem: (ProductDomain, String, ByteArray?) -> Unit,
    selectedType: InventoryType,
    onClickAddExpense: (ExpenseDomain, ByteArray?) -> Unit,
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    rawMaterialState: RawMaterialUiState,
    onClickAddRawMaterial: (RawMaterialDomain, String?) -> Unit,
    authState: AuthenticationUiState,
    scope: CoroutineScope,
    userState: UserUiState,
    snackbarHostState: SnackbarHostState,
) {
    val showCategorySelectorDialog = remember { mutableStateOf(false) }
    // Held here and shared as MutableState so the top bar and the form content read and change the
    // same mode.
    val entryMode = remember { mutableStateOf(InventoryEntryMode.SINGLE) }
    // Set by the form content; while true, both closing and back show the discard prompt instead
    // of dismissing.
    val formDirty = remember { mutableStateOf(false) }
    val confirmDiscard = remember { mutableStateOf(false) }

    // Keyed only on onDismiss; formDirty is read when the lambda runs, so the latest dirty flag is
    // used without rebuilding the lambda.
    val requestDismiss =
        remember(onDismiss) {
            {
                if (formDirty.value) {
                    confirmDiscard.value = true
                } else {
                    onDismiss()
                }
            }
        }

    // Only intercepts back while the form is dirty; with a clean form, back falls through to the
    // navigator's own handling and closes without a prompt.
    BackHandler(enabled = formDirty.value) {
        confirmDiscard.value = true
    }

    val currentFacetType = getFactTypeForInventoryType(selectedType)
    val filteredFlows = filterByType(facetFlowState.facetFlows, currentFacetType)
    val itemTypeLabel = inventoryItemTypeLabel(businessType, selectedType)

    // Clears a selected flow that belongs to a different facet type.
    LaunchedEffect(currentFacetType, facetFlowState.selectedFlow?.flowId) {
        // A flow with a null facetType is kept, and the effect reruns only when the facet type or
        // the selected flow id changes.
        if (facetFlowState.selectedFlow?.facetType != null &&
            facetFlowState.selectedFlow.facetType != currentFacetType
        ) {
            facetFlowScreenModel.onAction(FacetFlowAction.ClearFlow)
        }
    }

    // The form content receives onDismiss rather than requestDismiss, so closing from inside the
    // form skips the discard prompt.
    Scaffold(
        topBar = {
            topBarContent(
                itemTypeLabel = itemTypeLabel,
                selectedType = selectedType,
                entryMode = entryMode,
                onClose = requestDismiss,
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { paddingValues ->
        scaffoldContent(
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
            formDirty = formDirty,
            paddingValues = paddingValues,
        )
    }

    if (showCategorySelectorDialog.value) {
        // usePlatformDefaultWidth = false lets the category picker size itself instead of using
        // the platform's default dialog width.
        Dialog(
            onDismissRequest = { showCategorySelectorDialog.value = false },
            properties =
                DialogProperties(
                    usePlatformDefaultWidth = false,
                ),
        ) {
            categoryDialogContent(
                showCategorySelectorDialog = showCategorySelectorDialog,
                facetFlowState = facetFlowState,
                filteredFlows = filteredFlows,
                facetFlowScreenModel = facetFlowScreenModel,
                businessId = businessId,
                currentFacetType = currentFacetType,
                businessType = businessType,
            )
        }
    }

    // onDiscard hides the prompt before calling onDismiss, so it is not shown again if this screen
    // stays in composition.
    if (confirmDiscard.value) {
        DiscardNewItemDialog(
            itemTypeLabel = itemTypeLabel,
            onKeep = { confirmDiscard.value = false },
            onDiscard = {
                confirmDiscard.value = false
                onDismiss()
            },
        )
    }
}
