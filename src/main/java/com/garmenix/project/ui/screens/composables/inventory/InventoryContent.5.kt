package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.EditProductScreen
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.stocktracker.StockTrackerScreen
import com.garmenix.project.ui.screens.user.UserScreenModel
import io.github.vinceglb.filekit.compose.SaverResultLauncher
import kotlinx.coroutines.CoroutineScope

/**
 * Lays out the inventory screen as a Scaffold with top bar, snackbar host, FAB and main content.
 * Every state holder is passed through unchanged. The only values computed here are the layout
 * flags and the focus-clearing tap handler.
 */
@Composable
private fun BoxWithConstraintsScope.inventoryBoxContent(
    focusManager: FocusManager,
    modifier: Modifier,
    searchBarVisible: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    productState: ProductUiState,
    rawMaterialState: RawMaterialUiState,
    productScreenModel: ProductScreenModel,
    selectedType: MutableState<InventoryType>,
    rawMaterialScreenModel: RawMaterialScreenModel,
    hasGrowthAccess: Boolean,
    navigator: Navigator,
    exportSaverLauncher: SaverResultLauncher,
    canAddInventory: Boolean,
    hasFullAccess: Boolean,
    showAddDialog: MutableState<Boolean>,
    businessId: String?,
    inventoryId: String?,
    businessType: BusinessType,
    showCategoryManagerDialog: MutableState<Boolean>,
    pendingRestockCount: State<Int>,
    snackBarHostState: SnackbarHostState,
    activeBulkCategoryId: String?,
    showBulkEditPinVerification: MutableState<Boolean>,
    productLabel: String,
    isBulkEditing: MutableState<Boolean>,
    isFabExpanded: MutableState<Boolean>,
    showPendingOwnerAlert: Boolean,
    pendingOwnerActions: Int,
    dismissedPendingCount: MutableState<Int>,
    showReviewPinVerification: MutableState<Boolean>,
    allCategories: List<InventoryDomain>,
    facetFlowState: FacetFlowUiState,
    selectedProductCategoryId: String?,
    allCategoryProductCounts: Map<String?, Int>,
    uncategorizedProductCount: Int,
    selectedRawMaterialCategoryId: String?,
    allCategoryRawMaterialCounts: Map<String?, Int>,
    uncategorizedRawMaterialCount: Int,
    scope: CoroutineScope,
    preferenceRepository: PreferenceRepository,
    isLoadingForSelectedType: Boolean,
    visibleItems: List<InventoryDomain>,
    items: List<InventoryDomain>,
    availableExpenseCategories: List<String>,
    hasUncategorizedExpenses: Boolean,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    showServiceEditPinVerification: MutableState<Boolean>,
    showVariantEditPinVerification: MutableState<Boolean>,
    showDeletePinVerification: MutableState<Boolean>,
    rawMaterialsList: List<InventoryDomain>,
    productItemsList: List<InventoryDomain>,
    productSearchExpanded: MutableState<Boolean>,
    rawMaterialSearchExpanded: MutableState<Boolean>,
    inventoryViewMode: State<InventoryViewMode>,
    bulkEditRequestToken: MutableIntState,
    categoryLabelsById: Map<String, String>,
    selectedExpenseCategoryId: MutableState<String?>,
    selectedExpenseDateRange: MutableState<com.garmenix.project.domain.models.supabase.finance.ExpenseDateRange?>,
    observeInventoryItem: MutableState<InventoryDomain?>,
    showInventoryBottomSheet: MutableState<Boolean>,
    pendingServiceEdit: MutableState<ProductDomain?>,
    pendingVariantEdit: MutableState<ProductDomain?>,
    pendingDeleteItems: MutableState<List<InventoryDomain>>
) {
    // Width breakpoints measured from the box's own constraints, not the screen. A 600dp width
    // counts as landscape, and 1100dp or more is also wide. For example, 800dp is landscape but
    // not wide.
    val isLandscape = maxWidth >= 600.dp
    val isWide = maxWidth >= 1100.dp
    // Tapping anywhere on the screen clears the current focus.
    val handleClearFocus = remember(focusManager) {
        // Remembered with focusManager as the key, so the same handler instance is reused across
        // recompositions and is rebuilt only when the focus manager changes.
        PointerInputEventHandler {
            detectTapGestures(onTap = { focusManager.clearFocus() })
        }
    }

    // The tap handler sits on the Scaffold, so taps on the top bar, FAB and content all clear
    // focus. The caller's modifier is not applied here. It goes to the content area instead.
    Scaffold(
        modifier = Modifier.pointerInput(Unit, handleClearFocus),
        topBar = {
            inventoryTopBar(
                isLandscape = isLandscape,
                searchBarVisible = searchBarVisible,
                searchQuery = searchQuery,
                productState = productState,
                rawMaterialState = rawMaterialState,
                productScreenModel = productScreenModel,
                selectedType = selectedType,
                rawMaterialScreenModel = rawMaterialScreenModel,
                hasGrowthAccess = hasGrowthAccess,
                navigator = navigator,
                rawMaterialsList = rawMaterialsList,
                productItemsList = productItemsList,
                categoryLabelsById = categoryLabelsById,
                exportSaverLauncher = exportSaverLauncher,
                isWide = isWide,
                canAddInventory = canAddInventory,
                hasFullAccess = hasFullAccess,
                showAddDialog = showAddDialog,
                businessId = businessId,
                inventoryId = inventoryId,
                businessType = businessType,
                showCategoryManagerDialog = showCategoryManagerDialog,
                pendingRestockCount = pendingRestockCount,
            )
        },
        snackbarHost = { inventorySnackbarHost(snackBarHostState = snackBarHostState) },
        floatingActionButton = {
            inventoryFloatingActions(
                isLandscape = isLandscape,
                activeBulkCategoryId = activeBulkCategoryId,
                canAddInventory = canAddInventory,
                hasFullAccess = hasFullAccess,
                showBulkEditPinVerification = showBulkEditPinVerification,
                navigator = navigator,
                showCategoryManagerDialog = showCategoryManagerDialog,
                hasGrowthAccess = hasGrowthAccess,
                productLabel = productLabel,
                businessType = businessType,
                selectedType = selectedType,
                showAddDialog = showAddDialog,
                businessId = businessId,
                inventoryId = inventoryId,
                isBulkEditing = isBulkEditing,
                isFabExpanded = isFabExpanded,
                pendingRestockCount = pendingRestockCount,
            )
        },
        content = { paddingValues ->
            inventoryContent(
                modifier = modifier,
                showPendingOwnerAlert = showPendingOwnerAlert,
                pendingOwnerActions = pendingOwnerActions,
                dismissedPendingCount = dismissedPendingCount,
                showReviewPinVerification = showReviewPinVerification,
                hasGrowthAccess = hasGrowthAccess,
                navigator = navigator,
                selectedType = selectedType,
                businessType = businessType,
                isLandscape = isLandscape,
                searchQuery = searchQuery,
                allCategories = allCategories,
                facetFlowState = facetFlowState,
                selectedProductCategoryId = selectedProductCategoryId,
                allCategoryProductCounts = allCategoryProductCounts,
                uncategorizedProductCount = uncategorizedProductCount,
                productScreenModel = productScreenModel,
                selectedRawMaterialCategoryId = selectedRawMaterialCategoryId,
                allCategoryRawMaterialCounts = allCategoryRawMaterialCounts,
                uncategorizedRawMaterialCount = uncategorizedRawMaterialCount,
                rawMaterialScreenModel = rawMaterialScreenModel,
                activeBulkCategoryId = activeBulkCategoryId,
                showBulkEditPinVerification = showBulkEditPinVerification,
                productState = productState,
                rawMaterialState = rawMaterialState,
                scope = scope,
                preferenceRepository = preferenceRepository,
                isLoadingForSelectedType = isLoadingForSelectedType,
                visibleItems = visibleItems,
                items = items,
                isBulkEditing = isBulkEditing,
                categoryLabelsById = categoryLabelsById,
                availableExpenseCategories = availableExpenseCategories,
                hasUncategorizedExpenses = hasUncategorizedExpenses,
                userScreenModel = userScreenModel,
                authState = authState,
                hasFullAccess = hasFullAccess,
                showServiceEditPinVerification = showServiceEditPinVerification,
                showVariantEditPinVerification = showVariantEditPinVerification,
                showDeletePinVerification = showDeletePinVerification,
                showAddDialog = showAddDialog,
                businessId = businessId,
                inventoryId = inventoryId,
                productSearchExpanded = productSearchExpanded,
                rawMaterialSearchExpanded = rawMaterialSearchExpanded,
                inventoryViewMode = inventoryViewMode,
                bulkEditRequestToken = bulkEditRequestToken,
                selectedExpenseCategoryId = selectedExpenseCategoryId,
                selectedExpenseDateRange = selectedExpenseDateRange,
                observeInventoryItem = observeInventoryItem,
                showInventoryBottomSheet = showInventoryBottomSheet,
                pendingServiceEdit = pendingServiceEdit,
                pendingVariantEdit = pendingVariantEdit,
                pendingDeleteItems = pendingDeleteItems,
                paddingValues = paddingValues
            )
        }
    )
}

/**
 * Hides the review PIN dialog before opening the stock tracker, so it is not still showing when
 * the user comes back.
 */
private fun onReviewStockTrackerClick(
    navigator: Navigator,
    showReviewPinVerification: MutableState<Boolean>
) {
    // Cleared before the push so the dialog is already closed when this screen is shown again.
    showReviewPinVerification.value = false
    navigator.push(StockTrackerScreen())
}

/**
 * Runs after the variant-edit PIN is accepted. It opens the editor for the product held in
 * pendingVariantEdit and consumes that pending value.
 */
private fun onVariantEditConfirmed(
    navigator: Navigator,
    businessType: BusinessType,
    pendingVariantEdit: MutableState<ProductDomain?>,
    showVariantEditPinVerification: MutableState<Boolean>
) {
    // Read the pending product before clearing it. Reading it after the reset below would always
    // see null and never navigate.
    val product = pendingVariantEdit.value
    showVariantEditPinVerification.value = false
    pendingVariantEdit.value = null
    // If nothing was pending, the PIN dialog still closes and no screen is pushed.
    product?.let {
        navigator.push(
            EditProductScreen(
                productId = it.id,
                businessId = it.businessId,
                businessType = businessType
            )
        )
    }
}

/**
 * Runs after the service-edit PIN is accepted. It opens the same product editor as the variant
 * path, using the pending service's id and business id.
 */
private fun onServiceEditConfirmed(
    navigator: Navigator,
    businessType: BusinessType,
    pendingServiceEdit: MutableState<ProductDomain?>,
    showServiceEditPinVerification: MutableState<Boolean>
) {
    // Same order as the variant path: capture the service first, then clear the pending state.
    val service = pendingServiceEdit.value
    showServiceEditPinVerification.value = false
    pendingServiceEdit.value = null
    // A null service only closes the PIN dialog.
    service?.let {
        navigator.push(
            EditProductScreen(
                productId = it.id,
                businessId = it.businessId,
                businessType = businessType
            )
        )
    }
}

/**
 * Deletes the given items, then resets all delete-related UI state. The pending list is reset to
 * an empty list, never null, so readers of pendingDeleteItems don't need a null check.
 */
private fun onDeleteConfirmed(
    items: List<InventoryDomain>,
    productScreenModel: ProductScreenModel,
    rawMaterialScreenModel: RawMaterialScreenModel,
    expenseScreenModel: ExpenseScreenModel,
    businessId: String?,
    showDeleteConfirmation: MutableState<Boolean>,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showInventoryBottomSheet: MutableState<Boolean>
) {
    // Deletion is started before any state is cleared. The items to delete come from the items
    // parameter, not from pendingDeleteItems.
    performDelete(
        productScreenModel = productScreenModel,
        rawMaterialScreenModel = rawMaterialScreenModel,
        expenseScreenModel = expenseScreenModel,
        businessId = businessId,
        items = items
    )
    // Closing the confirmation, emptying the pending list and hiding the bottom sheet happen after
    // every call, whatever the delete outcome.
    showDeleteConfirmation.value = false
    pendingDeleteItems.value = emptyList()
    showInventoryBottomSheet.value = false
}

private fun onDeleteDialogChanged(showDeleteDialog: MutableState<Boolean>, value: Boolean) {
    showDeleteDialog.value = value
}

/**
 * Replaces any previously observed item; only one item is observed at a time.
 */
private fun onItemObserved(observeInventoryItem: MutableState<InventoryDomain?>, item: InventoryDomain) {
    observeInventoryItem.value = item
}

/**
 * Thin wrapper so the list callback only supplies the item. Access and PIN handling are left to
 * requestDelete.
 */
private fun onItemDeleteRequested(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    item: InventoryDomain
) {
    requestDelete(
        hasFullAccess = hasFullAccess,
        navigator = navigator,
        pendingDeleteItems = pendingDeleteItems,
        showDeletePinVerification = showDeletePinVerification,
        item = item
    )
}

/**
 * Only the id is kept, so the item can be looked up again from the refreshed list after the edit
 * returns.
 */
private fun onItemEditReopened(reopenItemIdAfterEdit: MutableState<String?>, item: InventoryDomain) {
    reopenItemIdAfterEdit.value = item.id
}
