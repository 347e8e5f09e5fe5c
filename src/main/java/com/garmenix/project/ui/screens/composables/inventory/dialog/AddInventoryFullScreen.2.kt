/*
 * Shows a full-screen Material 3 scaffold for adding one inventory item of a chosen type. The top
 * bar holds the type's label, an entry-mode switch and a close button, and the scrolling body
 * passes all state and callbacks on to InventoryFormContent. Three remembered states are shared
 * between the helpers: the entry mode, written by the selector and read by the form; a dirty flag,
 * written by the form through onDirtyChange; and a confirm flag, set by dismissOrConfirm and
 * cleared by the discard dialog. Close requests from the top bar go through dismissOrConfirm, so a
 * dirty form shows a confirmation dialog before onDismiss runs.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.MR
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.EntryModeSelector
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.InventoryFormContent
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryEntryMode
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserUiState
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope

/**
 * Full-screen composable for adding inventory items
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddInventoryFullScreen(
    facetFlowState: FacetFlowUiState,
    selectedType: InventoryType,
    businessId: String,
    inventoryId: String,
    onInventoryAdded: (InventoryDomain, Boolean) -> Unit,
    onDismiss: () -> Unit,
    onAddProductItem: (ProductDomain, String, ByteArray?) -> Unit,
    onClickAddExpense: (ExpenseDomain, ByteArray?) -> Unit,
    onClickAddRawMaterial: (RawMaterialDomain, String) -> Unit,
    authState: AuthenticationUiState,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    userState: UserUiState,
    rawMaterialState: RawMaterialUiState,
    modifier: Modifier = Modifier
) {
    // This scope is tied to this composition and is handed down to the form, so coroutines
    // launched in it are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    var showCategorySelectorDialog by remember { mutableStateOf(false) }

    // Track whether we're in camera or manual entry mode
    val entryMode = remember { mutableStateOf(InventoryEntryMode.CAMERA) }
    // Track whether the form has unsaved changes so that dismiss actions can confirm before closing
    val formDirty = remember { mutableStateOf(false) }
    // Stays true while the discard dialog is shown. Only dismissOrConfirm sets it, and only when
    // formDirty is true; each dialog button and the dialog's own dismiss request clear it.
    val confirmDiscard = remember { mutableStateOf(false) }

    // Falls back from the selected company's type to the owned company's type and finally to
    // VEHICLE_DEALER, so the label lookup and the form always get a non-null BusinessType.
    val businessType = authState.selectedCompany?.type
        ?: authState.authenticationState.ownedCompany?.type
        ?: BusinessType.VEHICLE_DEALER

    // PRODUCT_ITEM takes the business type's productLabel. Any other type looks up its entry in
    // the dropdown items for this business type and uses that entry's displayText. If no entry
    // matches, for example for EXPENSE, the raw enum name "EXPENSE" is shown instead.
    val itemTypeLabel = if (selectedType == InventoryType.PRODUCT_ITEM) {
        businessType.productLabel
    } else {
        // Get the display name from the dropdown representation
        val dropdownItem =
            getInventoryDropDownItems(businessType).find { it.inventoryType == selectedType }
        dropdownItem?.displayText ?: selectedType.name
    }

    // The lambda captures the MutableState holders rather than their values, so each click reads
    // the dirty flag as it is at that moment.
    val requestDismiss = { dismissOrConfirm(onDismiss, formDirty, confirmDiscard) }

    // The Scaffold's paddingValues are applied before the screen's own 16/8 dp padding, so the
    // form starts below the top bar and is then inset further.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    itemTypeColumn(itemTypeLabel, selectedType, entryMode)

                },
                actions = { dismissIconButton(requestDismiss) }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // Content area
            formContent(
                facetFlowState = facetFlowState,
                selectedType = selectedType,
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
                entryMode = entryMode,
                formDirty = formDirty,
                authState = authState,
                scope = scope,
                userState = userState
            )
            // Reading confirmDiscard here makes this block recompose when dismissOrConfirm sets
            // the flag. Confirming clears the flag and then calls onDismiss, while a tap outside
            // or Cancel clears it and keeps the form open with its changes.
            if (confirmDiscard.value) {
                AlertDialog(
                    onDismissRequest = { confirmDiscard.value = false },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                confirmDiscard.value = false
                                onDismiss()
                            }
                        ) {
                            Text("Discard")
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { confirmDiscard.value = false }) {
                            Text(stringResource(MR.strings.cancel))
                        }
                    },
                    title = { Text(stringResource(MR.strings.guide_9)) },
                    text = { Text(stringResource(MR.strings.guide_8)) }
                )
            }

        }
    }
}

/**
 * Inventory form for the selected type and the current entry mode
 */
@Composable
private fun formContent(
    facetFlowState: FacetFlowUiState,
    selectedType: InventoryType,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    rawMaterialState: RawMaterialUiState,
    onInventoryAdded: (InventoryDomain, Boolean) -> Unit,
    onAddProductItem: (ProductDomain, String, ByteArray?) -> Unit,
    onClickAddExpense: (ExpenseDomain, ByteArray?) -> Unit,
    onDismiss: () -> Unit,
    onClickAddRawMaterial: (RawMaterialDomain, String) -> Unit,
    entryMode: MutableState<InventoryEntryMode>,
    formDirty: MutableState<Boolean>,
    authState: AuthenticationUiState,
    scope: CoroutineScope,
    userState: UserUiState
) {
    // The delegate reads entryMode.value during composition, so a mode picked in the top bar
    // recomposes this function and passes the new mode to the form.
    val currentEntryMode by entryMode

    // Facet data of the chosen flow and category
    val categoryHierarchy = facetFlowState.categoryHierarchy
    // The flow and category are read from the facet state on every recomposition, so the form
    // follows changes made elsewhere in the facet flow.
    val selectedFlow = facetFlowState.selectedFlow
    val selectedCategory = facetFlowState.selectedCategory

    // onDirtyChange is the only writer of formDirty shown here. onDismiss is passed through
    // without the dirty check, so a close triggered from inside the form does not ask for
    // confirmation.
    InventoryFormContent(
        // Parameters
        selectedInventoryType = selectedType,
        entryMode = currentEntryMode,
        businessId = businessId,
        inventoryId = inventoryId,
        businessType = businessType,
        categoryHierarchy = categoryHierarchy,
        selectedFlow = selectedFlow,
        selectedCategory = selectedCategory,
        productState = productState,
        productScreenModel = productScreenModel,
        rawMaterialState = rawMaterialState,
        // Callbacks
        onInventoryAdded = onInventoryAdded,
        onAddProductItem = onAddProductItem,
        onClickAddExpense = onClickAddExpense,
        onDismiss = onDismiss,
        onDirtyChange = { formDirty.value = it },
        onClickAddRawMaterial = onClickAddRawMaterial,
        authState = authState,
        scope = scope,
        userState = userState
    )
}

/**
 * Dismisses directly, or asks for confirmation when the form has unsaved changes
 */
private fun dismissOrConfirm(
    onDismiss: () -> Unit,
    formDirty: MutableState<Boolean>,
    confirmDiscard: MutableState<Boolean>
) {
    // This function is not composable and only changes state. The dialog itself appears on the
    // next recomposition, because confirmDiscard is read in the Scaffold body.
    if (formDirty.value) {
        confirmDiscard.value = true
    } else {
        onDismiss()
    }
}


/**
 * Renders the bar title as a single bold line that is cut off with an ellipsis. The entry-mode
 * switch appears under the title only for PRODUCT_ITEM and EXPENSE. For any other type there is no
 * control, so the form receives the mode as it was last set, which is CAMERA at first.
 */
@Composable
private fun itemTypeColumn(
    itemTypeLabel: String,
    selectedType: InventoryType,
    entryMode: MutableState<InventoryEntryMode>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = itemTypeLabel,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,  // Prevent text wrapping
            maxLines = 1       // Ensure single line
        )

        // Only show entry mode selector for PRODUCT_ITEM and EXPENSE types
        if (selectedType == InventoryType.PRODUCT_ITEM || selectedType == InventoryType.EXPENSE) {
            Spacer(modifier = Modifier.height(8.dp))
            // The selector writes straight into the shared entryMode holder, and formContent picks
            // up the change through its delegated read.
            EntryModeSelector(
                selectedMode = entryMode.value,
                onModeSelected = { entryMode.value = it }
            )
        }
    }
}

/**
 * The RowScope receiver matches the TopAppBar actions slot, which is the only place this button
 * can be called from.
 */
@Composable
private fun RowScope.dismissIconButton(requestDismiss: () -> Unit) {
    // A click goes through requestDismiss, so unsaved changes lead to the confirmation dialog
    // instead of an immediate close.
    IconButton(onClick = requestDismiss) {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(MR.strings.cart_2)
        )
    }
}
