/*
 * Shows a full-screen form for adding an inventory item of the selected type. A category card sits
 * on top for every type except services, and two dialogs can open over the form: one to pick a
 * category and one to confirm discarding unsaved input. AddInventoryFullScreen holds four
 * remembered MutableState holders and passes them down by reference. Child composables write to
 * them, and the root reads them to decide what to draw and whether closing needs confirmation.
 * Category edits travel to FacetFlowScreenModel as FacetFlowAction values and return through
 * facetFlowState on the next recomposition. Saving the item is left to InventoryFormContent and
 * the caller's callbacks.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog

import com.garmenix.project.ui.screens.composables.inventory.dialog.components.InventoryFormContent
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.EntryModeSelector
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.internal.BackHandler
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.CategoryBuilder
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.CategorySelectionSummary
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.DiscardNewItemDialog
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryEntryMode
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.inventoryItemTypeLabel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.filterByType
import com.garmenix.project.ui.utils.getFactTypeForInventoryType
import kotlinx.coroutines.CoroutineScope
import org.koin.compose.koinInject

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
    // The holder itself is passed down, not its value, so the card button and the selector's own
    // close controls can toggle the dialog that this function draws further below.
    val showCategorySelectorDialog = remember { mutableStateOf(false) }
    // Starts as SINGLE. Only the top bar's selector changes it, and only for products and
    // expenses. The form reads the current value each time it recomposes.
    val entryMode = remember { mutableStateOf(InventoryEntryMode.SINGLE) }
    // Only the form's onDirtyChange callback writes this flag. It controls whether closing by icon
    // or back press asks for confirmation first.
    val formDirty = remember { mutableStateOf(false) }
    // While true, DiscardNewItemDialog is shown. Each way out of that dialog resets it to false.
    val confirmDiscard = remember { mutableStateOf(false) }

    // Keyed on onDismiss, so the top bar keeps the same lambda across recompositions until the
    // caller supplies a new dismiss callback. formDirty.value is read when the icon is tapped, not
    // when the lambda is built, so the check always uses the current flag.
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

    // Back presses are intercepted only while the form is dirty, and then they open the discard
    // prompt. When the form is clean the handler is disabled and the default back behaviour
    // applies.
    BackHandler(enabled = formDirty.value) {
        confirmDiscard.value = true
    }

    // This facet type filters the flows offered in the selector and is stamped onto any flow
    // created from this screen.
    val currentFacetType = getFactTypeForInventoryType(selectedType)
    // Only flows matching the current facet type are handed to the selector dialog.
    val filteredFlows = facetFlowState.facetFlows.filterByType(currentFacetType)
    // Used as the top bar title and, with its leading "Add " removed, as the item name in the
    // discard prompt.
    val itemTypeLabel = inventoryItemTypeLabel(businessType, selectedType)

    // Clears a selected flow that belongs to a different facet type.
    LaunchedEffect(currentFacetType, facetFlowState.selectedFlow?.flowId) {
        // The effect reruns whenever the facet type or the selected flow id changes. A selected
        // flow with a null facetType is left in place, and so is a flow whose type matches. Only a
        // non-null mismatch sends ClearFlow.
        if (facetFlowState.selectedFlow?.facetType != null &&
            facetFlowState.selectedFlow.facetType != currentFacetType
        ) {
            facetFlowScreenModel.onAction(FacetFlowAction.ClearFlow)
        }
    }

    // The top bar gets requestDismiss, so its close icon respects the dirty check. The content
    // gets onDismiss directly, so any dismiss the form triggers itself closes without a prompt.
    Scaffold(
        topBar = {
            AddInventoryTopBar(
                itemTypeLabel = itemTypeLabel,
                selectedType = selectedType,
                entryMode = entryMode,
                onClose = requestDismiss,
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { paddingValues ->
        AddInventoryFullScreenContent(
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

    // The dialog is emitted after the Scaffold, so it draws above it. Tapping outside only hides
    // the selector and leaves the chosen flow and hierarchy as they are.
    if (showCategorySelectorDialog.value) {
        // usePlatformDefaultWidth = false removes the platform's default dialog width, so the card
        // can size itself as fractions of the window.
        Dialog(
            onDismissRequest = { showCategorySelectorDialog.value = false },
            properties =
                DialogProperties(
                    usePlatformDefaultWidth = false,
                ),
        ) {
            // The selector gets the same visibility holder, so its close icon and "start over"
            // action can hide it without going through this function.
            CategorySelectorCard(
                showCategorySelectorDialogDelegate = showCategorySelectorDialog,
                facetFlowState = facetFlowState,
                filteredFlows = filteredFlows,
                facetFlowScreenModel = facetFlowScreenModel,
                businessId = businessId,
                currentFacetType = currentFacetType,
                businessType = businessType,
            )
        }
    }

    if (confirmDiscard.value) {
        // removePrefix returns the label unchanged when it does not start with "Add ". For
        // example, "Add Product" becomes "Product".
        DiscardNewItemDialog(
            itemLabel = itemTypeLabel.removePrefix("Add "),
            onKeepEditing = { confirmDiscard.value = false },
            onDiscard = {
                confirmDiscard.value = false
                onDismiss()
            },
        )
    }
}

/**
 * Shared setter for the selector's visibility. Both card layouts use it to open the selector.
 */
private fun setCategorySelectorVisible(showCategorySelectorDialog: MutableState<Boolean>, visible: Boolean) {
    showCategorySelectorDialog.value = visible
}

/**
 * A stacked layout: heading, summary, then a full-width button below them. The remembered click
 * lambda writes through the holder, so it still changes the state this function was given.
 */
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

        // Hierarchy edits made in the summary are sent straight to the model as
        // OnHierarchyChanged. The model's updated categoryHierarchy comes back through
        // facetFlowState.
        CategorySelectionSummary(
            selectedFlow = facetFlowState.selectedFlow,
            categoryHierarchy = facetFlowState.categoryHierarchy,
            onHierarchyChanged = { hierarchy -> facetFlowScreenModel.onAction(FacetFlowAction.OnHierarchyChanged(hierarchy)) },
            modifier = Modifier.padding(top = 8.dp),
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedButton(
            onClick = remember { { setCategorySelectorVisible(showCategorySelectorDialog, true) } },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The button text follows the state: "Choose" while no flow is selected, "Change" once
            // one is.
            Text(if (facetFlowState.selectedFlow == null) "Choose" else "Change")
        }
    }
}

// Builds the card content: the category heading, the category summary and the
// button that opens the category selector.
@Composable
private fun ColumnScope.AddInventoryFullScreenCardContent(
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    showCategorySelectorDialog: MutableState<Boolean>,
) {
    // Unlike the stacked layout, the heading and summary share one row with the button at its end.
    Column(modifier = Modifier.padding(16.dp)) {
        // Category selection header with button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column whatever width is left after the button is measured. A
            // long summary therefore wraps instead of pushing the button out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Category",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // The callback is remembered with facetFlowScreenModel as its key, so the summary
                // gets the same lambda across recompositions until the model instance changes.
                CategorySelectionSummary(
                    selectedFlow = facetFlowState.selectedFlow,
                    categoryHierarchy = facetFlowState.categoryHierarchy,
                    onHierarchyChanged = remember(facetFlowScreenModel) { { level -> onHierarchyChanged(facetFlowScreenModel, level) } },
                    modifier = Modifier.padding(top = 8.dp),
                )
            }

            // wrapContentWidth keeps the button at its natural size, which leaves the rest of the
            // row to the weighted column.
            OutlinedButton(
                onClick = { setCategorySelectorVisible(showCategorySelectorDialog, true) },
                modifier = Modifier.wrapContentWidth(),
            ) {
                Text(if (facetFlowState.selectedFlow == null) "Choose" else "Change")
            }
        }
    }
}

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
    onInventoryAdded: (InventoryDomain, Boolean) -> Unit,
    onAddProductItem: (ProductDomain, String, ByteArray?) -> Unit,
    onClickAddExpense: (ExpenseDomain, ByteArray?) -> Unit,
    onDismiss: () -> Unit,
    onClickAddRawMaterial: (RawMaterialDomain, String?) -> Unit,
    authState: AuthenticationUiState,
    scope: CoroutineScope,
    userState: UserUiState,
    entryMode: MutableState<InventoryEntryMode>,
    formDirty: MutableState<Boolean>,
    paddingValues: PaddingValues
) {
    // Services get the surface colour and every other type gets the background colour. Services
    // are also the one type that skips the category card further down.
    val contentBackground = if (selectedType == InventoryType.SERVICE) {
        MaterialTheme.colorScheme.surface
    } else {
        MaterialTheme.colorScheme.background
    }
    // The background is applied before the padding, so it fills the whole area behind the bars
    // while the content is inset by the scaffold's paddingValues.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(contentBackground)
            .padding(paddingValues)
    ) {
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
 * The header inside the selector dialog: a title block on the left and a close icon on the right.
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
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // onPrimaryContainer keeps the text readable on the primaryContainer surface that
            // CategoryPanel draws behind this header.
            Text(
                text = "Choose Category",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
            // The subtitle uses the same colour at 0.78 alpha, so it reads as secondary to the
            // title.
            Text(
                text = "Pick a facet flow, then drill down level by level.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.78f)
            )
        }

        // The close icon only sets the visibility flag to false. No FacetFlowAction is sent, so
        // the flow and hierarchy chosen so far stay as they are.
        IconButton(
            onClick = remember {
                {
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
    // CategoryBuilder's onFlowSelected is routed here, so picking a flow in the selector sends a
    // CreateFacetFlow action rather than a plain selection.
    facetFlowScreenModel.onAction(
        FacetFlowAction.CreateFacetFlow(
            flow.copy(
                businessId = businessId,
                facetType = currentFacetType
            )
        )
    )
}

/**
 * Unlike the flow, the category is sent unchanged, and businessId goes to CreateCategory as a
 * separate argument instead of being copied into the object.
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
 * Used by both the card summary and the selector's builder, so hierarchy edits from either place
 * reach the model as the same action.
 */
private fun onHierarchyChanged(
    facetFlowScreenModel: FacetFlowScreenModel,
    hierarchy: List<FacetFlowCategoryDomain>
) {
    facetFlowScreenModel.onAction(FacetFlowAction.OnHierarchyChanged(hierarchy))
}

/**
 * Lays out the selector dialog's body: a rounded primaryContainer surface holding the header, a
 * divider, then the scrollable category builder. It needs a ColumnScope receiver, which
 * CategorySelectorPanel provides.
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
            CategoryHeader(showCategorySelectorDialog)
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

        // Only this inner column scrolls, so the header and divider stay in place while a long
        // builder scrolls beneath them.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
        ) {
            // The builder gets the raw state and model as well as the callbacks built here. Its
            // tier edits, category picks and flow picks all become FacetFlowAction calls through
            // the helpers above.
            CategoryBuilder(
                availableTiers = facetFlowState.flowCategories,
                filteredFlows = filteredFlows,
                currentFlow = facetFlowState.selectedFlow,
                hierarchyNodes = facetFlowState.categoryHierarchy,
                onTiersChanged = { categories ->
                    onHierarchyChanged(facetFlowScreenModel, categories)
                },
                onStartOver = {
                    // Solo cierra el selector, sin resetear el estado
                    showCategorySelectorDialog.value = false
                },
                onCategorySelected = { category ->
                    onCreateCategory(facetFlowScreenModel, businessId, category)
                },
                onFlowSelected = { flow ->
                    onCreateFacetFlow(facetFlowScreenModel, businessId, currentFacetType, flow)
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

// Helpers of the add-inventory full-screen dialog: the category card, the discard-and-dismiss
// handler, the form-dirty handler and the wrapper that re-invokes the screen.
@Composable
private fun CategorySelectorCard(
	showCategorySelectorDialogDelegate: MutableState<Boolean>,
	facetFlowState: FacetFlowUiState,
	filteredFlows: List<FacetFlowDomain>,
	facetFlowScreenModel: FacetFlowScreenModel,
	businessId: String,
	currentFacetType: FacetType,
	businessType: BusinessType
) {
	// The card takes 96% of the dialog window's width and 92% of its height. These fractions only
	// work because the platform default width is turned off where the dialog is created.
	Card(
		modifier = Modifier
			.fillMaxWidth(0.96f)
			.fillMaxHeight(0.92f)
			.padding(8.dp),
		colors = CardDefaults.cardColors(
			containerColor = MaterialTheme.colorScheme.surface
		)
	) {
		// Arguments are passed by position, so their order must match CategorySelectorPanel's
		// parameter list.
		CategorySelectorPanel(
			showCategorySelectorDialogDelegate,
			facetFlowState,
			filteredFlows,
			facetFlowScreenModel,
			businessId,
			currentFacetType,
			businessType
		)
	}
}

/**
 * Hides the discard prompt before calling onDismiss, in the same order as the onDiscard lambda in
 * AddInventoryFullScreen.
 */
private fun addInventoryFullScreenLambda22Inner(onDismiss: () -> Unit,
	confirmDiscardDelegate: MutableState<Boolean>) {
	addInventoryFullScreenLambda11(confirmDiscardDelegate, false)
	onDismiss()
}

/**
 * Forwards every parameter unchanged to AddInventoryFullScreen. The arguments are positional, and
 * businessId and inventoryId are both String, so swapping them would still compile but would pass
 * the wrong ids.
 */
@Composable
private fun AddInventoryFullScreenLambda23(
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
	snackbarHostState: SnackbarHostState
) {
	AddInventoryFullScreen(
		onDismiss,
		onInventoryAdded,
		businessId,
		inventoryId,
		businessType,
		onAddProductItem,
		selectedType,
		onClickAddExpense,
		facetFlowState,
		facetFlowScreenModel,
		productState,
		productScreenModel,
		rawMaterialState,
		onClickAddRawMaterial,
		authState,
		scope,
		userState,
		snackbarHostState
	)
}

/**
 * Forwards a dirty flag from the form to the shared formDirty holder through
 * addInventoryFullScreenLambda8.
 */
private fun AddInventoryFullScreenFormContentLambda15Inner(formDirtyDelegate: MutableState<Boolean>, it: Boolean) {
	addInventoryFullScreenLambda8(formDirtyDelegate, it)
}

/**
 * The opt-in is required because TopAppBar is marked with ExperimentalMaterial3Api.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddInventoryTopBar(
    itemTypeLabel: String,
    selectedType: InventoryType,
    entryMode: MutableState<InventoryEntryMode>,
    onClose: () -> Unit,
) {
    TopAppBar(
        title = { Text(itemTypeLabel, fontWeight = FontWeight.SemiBold) },
        actions = {
            // Only products and expenses can be imported in bulk.
            if (selectedType == InventoryType.PRODUCT_ITEM || selectedType == InventoryType.EXPENSE) {
                // The selector writes the shared entryMode holder directly, and
                // InventoryFormContent reads entryMode.value, so the form switches modes on the
                // next recomposition.
                EntryModeSelector(entryMode = entryMode.value, onEntryModeChanged = { entryMode.value = it })
            }
            IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "Close") }
        },
    )
}

/** The category card (not for services) above the entry form of the selected type. */
@Composable
private fun InventoryFullScreenBoxContent(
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
    onInventoryAdded: (InventoryDomain, Boolean) -> Unit,
    onAddProductItem: (ProductDomain, String, ByteArray?) -> Unit,
    onClickAddExpense: (ExpenseDomain, ByteArray?) -> Unit,
    onDismiss: () -> Unit,
    onClickAddRawMaterial: (RawMaterialDomain, String?) -> Unit,
    authState: AuthenticationUiState,
    scope: CoroutineScope,
    userState: UserUiState,
    entryMode: MutableState<InventoryEntryMode>,
    formDirty: MutableState<Boolean>,
) {
    // The category card and the form share this one scroll container, so they scroll together as
    // one column.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        if (selectedType != InventoryType.SERVICE) {
            AddInventoryFullScreenCardContent(facetFlowState, facetFlowScreenModel, showCategorySelectorDialog)
        }
        Column(modifier = Modifier.padding(16.dp)) {
            // The category hierarchy, flow and category are read from facetFlowState on every
            // recomposition, so choices made in the selector dialog reach the form without any
            // extra wiring.
            InventoryFormContent(
                selectedType = selectedType,
                entryMode = entryMode.value,
                businessId = businessId,
                inventoryId = inventoryId,
                businessType = businessType,
                categoryHierarchy = facetFlowState.categoryHierarchy,
                selectedFlow = facetFlowState.selectedFlow,
                selectedCategory = facetFlowState.selectedCategory,
                productState = productState,
                productScreenModel = productScreenModel,
                rawMaterialState = rawMaterialState,
                onInventoryAdded = onInventoryAdded,
                onAddProductItem = onAddProductItem,
                onClickAddExpense = onClickAddExpense,
                onDismiss = onDismiss,
                onDirtyChange = { formDirty.value = it },
                onClickAddRawMaterial = { item, id -> onClickAddRawMaterial(item, id) },
                authState = authState,
                scope = scope,
                userState = userState,
            )
        }
    }
}

/**
 * The wrapping Column supplies the ColumnScope receiver that CategoryPanel is declared on.
 */
@Composable
private fun CategorySelectorPanel(
    showCategorySelectorDialog: MutableState<Boolean>,
    facetFlowState: FacetFlowUiState,
    filteredFlows: List<FacetFlowDomain>,
    facetFlowScreenModel: FacetFlowScreenModel,
    businessId: String,
    currentFacetType: FacetType,
    businessType: BusinessType,
) {
    Column {
        CategoryPanel(showCategorySelectorDialog, facetFlowState, filteredFlows, facetFlowScreenModel, businessId, currentFacetType, businessType)
    }
}

/**
 * Sets the discard prompt's visibility. addInventoryFullScreenLambda22Inner calls it with false.
 */
private fun addInventoryFullScreenLambda11(confirmDiscard: MutableState<Boolean>, show: Boolean) {
    confirmDiscard.value = show
}

/**
 * Stores the form's dirty flag in the shared holder that the root reads.
 */
private fun addInventoryFullScreenLambda8(formDirty: MutableState<Boolean>, dirty: Boolean) {
    formDirty.value = dirty
}

