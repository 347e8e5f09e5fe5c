package com.garmenix.project.ui.screens.composables.inventory.dialog

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.CategorySelectionSummary
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddInventoryFullScreen(
    isEditMode: Boolean,
    selectedType: InventoryType,
    mode: Int,
    onModeChange: (Int) -> Unit,
    itemName: String,
    onItemNameChange: (String) -> Unit,
    itemTypeLabel: String,
    batchMinimumStock: Int,
    batchLowStockWarning: String,
    batchCategoryPrefix: String,
    batchCategoryStarter: String,
    quantityInput: String,
    onQuantityChange: (String) -> Unit,
    minStockInput: String,
    onMinStockChange: (String) -> Unit,
    onAddFlowCategory: () -> Unit,
    selectedCategory: String?,
    selectedCategoryLabel: String?,
    photoUri: Uri?,
    isSaving: Boolean,
    canSave: Boolean,
    errorText: String?,
    onSaveSingle: () -> Unit,
    onSaveBatch: () -> Unit,
    onDismiss: () -> Unit,
    categoryPickerFlows: List<InventoryFacetFlow>,
    selectedCategoryFlow: InventoryFacetFlow?,
    selectedCategoryHierarchyLabel: String?,
    onCategoryFlowChosen: (InventoryFacetFlow) -> Unit,
    snackbarHostState: SnackbarHostState,
    newItemFacetFlows: List<InventoryFacetFlow>,
    facetFlowScreenModel: FacetFlowScreenModel
) {
    val scrollState = rememberScrollState()
    val showCategorySelectorDialog = remember { mutableStateOf(false) }
    val selectedCategoryFlowForSelector = remember { mutableStateOf<InventoryFacetFlow?>(null) }
    // The entry mode is held here and starts as single. The caller learns of a change only through
    // onModeChange with the mode's code.
    val entryMode = remember { mutableStateOf(EntryMode.SINGLE) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    TopBarTitle(itemTypeLabel, selectedType, entryMode)
                },
                actions = {
                    TopBarActions(onDismiss, this)
                },
            )
        },
        snackbarHost = {
            OraSnackbarHost(snackbarHostState)
        },
        bottomBar = {
            AddInventoryBottomBar(
                canSave = canSave,
                isSaving = isSaving,
                entryMode = entryMode,
                quantityInput = quantityInput,
                onSaveBatch = onSaveBatch,
                onDismiss = onDismiss,
                onSaveSingle = onSaveSingle,
            )
        },
    ) { padding ->
        LaunchedEffect(errorText) {
            // Null or empty text shows nothing. The effect is keyed on the text, so the same
            // message raised twice in a row is shown only once, and a new message cancels the
            // pending showSnackbar call, which dismisses the snackbar on screen.
            if (!errorText.isNullOrEmpty()) {
                snackbarHostState.showSnackbar(errorText)
            }
        }

        // Scaffold padding is applied before verticalScroll, so the scroll viewport sits between
        // the top and bottom bars. Modifiers after verticalScroll pad the scrolled content itself.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(scrollState)
                .navigationBarsPadding()
                .padding(vertical = 8.dp),
        ) {
            val facetFlowState by facetFlowScreenModel.state.collectAsState()

            // The single/batch choice is offered only when adding. In edit mode entryMode keeps
            // its value, which is single unless it was toggled earlier.
            if (!isEditMode) {
                val showEntryModeToggle = selectedType != InventoryType.HERBS
                if (showEntryModeToggle) {
                    SingleBatchToggle(
                        currentMode = entryMode.value,
                        onModeChange = { entryMode.value = it; onModeChange(it.code) },
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                } else {
                    // Herbs have no batch entry, so the mode is forced back to single and the
                    // caller is told its code. This runs on every composition of this branch while
                    // herbs are selected, not just once.
                    entryMode.value = EntryMode.SINGLE
                    onModeChange(EntryMode.SINGLE.code)
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    text = "Primary Details",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )

                when (entryMode.value) {
                    EntryMode.SINGLE -> {
                        // A name is required only for types in colorPhotoTypes.
                        NamePhotoSection(
                            itemName = itemName,
                            onItemNameChange = onItemNameChange,
                            selectedCategory = selectedCategory,
                            selectedCategoryLabel = selectedCategoryLabel,
                            onCategoryClick = { showCategorySelectorDialog.value = true },
                            photoUri = photoUri,
                            requiredName = selectedType in colorPhotoTypes,
                        )

                        // Herbs have no stock fields in single mode either.
                        if (selectedType != InventoryType.HERBS) {
                            BasicStocksSection(
                                quantity = quantityInput,
                                onQuantityChange = onQuantityChange,
                                minStock = minStockInput,
                                onMinStockChange = onMinStockChange,
                            )
                        }
                    }
                    // Batch mode edits the same quantity and minimum inputs as single mode, so
                    // typed values carry over when switching. Its category change goes through
                    // onAddFlowCategory rather than the selector flag.
                    EntryMode.BATCH -> {
                        BatchAddInventorySection(
                            itemName = itemName,
                            onItemNameChange = onItemNameChange,
                            itemTypeLabel = itemTypeLabel,
                            stockInput = quantityInput,
                            onStockInputChange = onQuantityChange,
                            minimumInput = minStockInput,
                            onMinimumInputChange = onMinStockChange,
                            selectedCategory = selectedCategory,
                            onCategoryChange = { onAddFlowCategory() },
                            minimumStock = batchMinimumStock,
                            categoryPrefix = batchCategoryPrefix,
                            categoryStarter = batchCategoryStarter,
                        )
                    }
                }

                // This is shown in both modes. It reads the selection from the facet flow model,
                // not from selectedCategory.
                CategorySection(
                    facetFlowState = facetFlowState,
                    facetFlowScreenModel = facetFlowScreenModel,
                    showCategorySelectorDialog = showCategorySelectorDialog,
                )
            }
        }
    }
}

private fun setCategorySelectorVisible(showCategorySelectorDialog: MutableState<Boolean>, visible: Boolean) {
    showCategorySelectorDialog.value = visible
}

@Composable
private fun ColumnScope.CategorySection(
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    showCategorySelectorDialog: MutableState<Boolean>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = "Category",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )

        CategorySelectionSummary(
            selectedFlow = facetFlowState.selectedFlow,
            selectedHierarchy = facetFlowState.categoryHierarchy,
            onHierarchyChanged = { hierarchy -> facetFlowScreenModel.onAction(FacetFlowAction.OnHierarchyChanged(hierarchy)) },
            modifier = Modifier.padding(top = 8.dp),
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedButton(
            onClick = remember { { setCategorySelectorVisible(showCategorySelectorDialog, true) } },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label depends only on whether a flow is selected, not on the chosen hierarchy.
            Text(if (facetFlowState.selectedFlow == null) "Choose" else "Change")
        }
    }
}
