/*
 * Connects InventoryContent's plain values and callbacks to inventoryBoxContent, which expects
 * MutableState and State holders. Two small adapters wrap each value with its change callback. A
 * write stores nothing in the holder and only calls the owner, so the new value shows up once the
 * owner updates its state and recomposes. Some holders are built from a fixed false or 0 because
 * only raising them matters here. The restock count and view mode are passed as State through
 * rememberUpdatedState.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.table.ExpenseDateRangeFilter
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserScreenModel
import io.github.vinceglb.filekit.compose.SaverResultLauncher
import kotlinx.coroutines.CoroutineScope

// A state holder whose reads give the caller's value and whose writes go to the caller's callback,
// so InventoryContent keeps owning every flag that the screen parts change.
private fun <T> hoisted(value: T, onChange: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    // Assigning value forwards newValue to onChange and keeps nothing locally. That keeps
    // InventoryContent as the only place the value is stored.
    override var value: T
        get() = value
        set(newValue) = onChange(newValue)
    override fun component1(): T = value
    // component2 hands back the callback itself, so destructuring the holder as (value, setter)
    // calls the owner directly.
    override fun component2(): (T) -> Unit = onChange
}

/**
 * This is the Int form for parameters typed as MutableIntState. Writes to intValue go to onChange
 * in the same way.
 */
private fun hoistedInt(value: Int, onChange: (Int) -> Unit): MutableIntState = object : MutableIntState {
    override var intValue: Int
        get() = value
        set(newValue) = onChange(newValue)
    override fun component1(): Int = value
    // As with hoisted, destructuring yields the owner's callback as the setter.
    override fun component2(): (Int) -> Unit = onChange
}

// The catalog part of the inventory screen: top bar, floating actions and the body with the
// filters and the item table (inventoryBoxContent), fed from InventoryContent's state.
@Composable
internal fun InventoryCatalogContent(
    modifier: Modifier,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    focusManager: FocusManager,
    selectedType: InventoryType,
    onSelectedTypeChanged: (InventoryType) -> Unit,
    searchQuery: String,
    onSearchQueryChanged: (String) -> Unit,
    productSearchExpanded: Boolean,
    onProductSearchExpandedChanged: (Boolean) -> Unit,
    rawMaterialSearchExpanded: Boolean,
    onRawMaterialSearchExpandedChanged: (Boolean) -> Unit,
    searchBarVisible: Boolean,
    onSearchBarVisibleChanged: (Boolean) -> Unit,
    visibleItems: List<InventoryDomain>,
    items: List<InventoryDomain>,
    rawMaterialsList: List<RawMaterialDomain>,
    productItemsList: List<ProductDomain>,
    categoryLabelsById: Map<String, String>,
    exportSaverLauncher: SaverResultLauncher,
    hasFullAccess: Boolean,
    hasGrowthAccess: Boolean,
    canAddInventory: Boolean,
    inventoryViewMode: String,
    preferenceRepository: PreferenceRepository,
    isBulkEditing: Boolean,
    onBulkEditingChanged: (Boolean) -> Unit,
    bulkEditRequestToken: Int,
    onBulkEditRequestTokenChanged: (Int) -> Unit,
    activeBulkCategoryId: String?,
    productLabel: String,
    onShowBulkEditPinVerificationChanged: (Boolean) -> Unit,
    showServiceEditPinVerification: Boolean,
    onShowServiceEditPinVerificationChanged: (Boolean) -> Unit,
    showVariantEditPinVerification: Boolean,
    onShowVariantEditPinVerificationChanged: (Boolean) -> Unit,
    showDeletePinVerification: Boolean,
    onShowDeletePinVerificationChanged: (Boolean) -> Unit,
    pendingDeleteItems: List<InventoryDomain>,
    onPendingDeleteItemsChanged: (List<InventoryDomain>) -> Unit,
    showInventoryBottomSheet: Boolean,
    onShowInventoryBottomSheetChanged: (Boolean) -> Unit,
    observeInventoryItem: InventoryDomain?,
    onObserveInventoryItemChanged: (InventoryDomain?) -> Unit,
    showAddDialog: Boolean,
    onShowAddDialogChanged: (Boolean) -> Unit,
    onShowCategoryManagerDialogChanged: (Boolean) -> Unit,
    isLoadingForSelectedType: Boolean,
    isMobileFabExpanded: Boolean,
    onMobileFabExpandedChange: (Boolean) -> Unit,
    showPendingOwnerAlert: Boolean,
    pendingOwnerActions: Int,
    onDismissPendingOwnerAlert: () -> Unit,
    onShowReviewPinVerificationChanged: (Boolean) -> Unit,
    rawMaterialScreenModel: RawMaterialScreenModel,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    rawMaterialState: RawMaterialUiState,
    productScreenModel: ProductScreenModel,
    productState: ProductUiState,
    facetFlowState: FacetFlowUiState,
    scope: CoroutineScope,
    snackBarHostState: SnackbarHostState,
    onSelectedCategoryChanged: (String?) -> Unit,
    onSelectedStockFilterChanged: (String) -> Unit,
    allCategories: List<FacetFlowCategoryDomain>,
    allCategoryProductCounts: Map<String, Int>,
    allCategoryRawMaterialCounts: Map<String, Int>,
    uncategorizedProductCount: Int,
    uncategorizedRawMaterialCount: Int,
    availableExpenseCategories: List<Pair<String, String>>,
    hasUncategorizedExpenses: Boolean,
    selectedExpenseCategoryId: String?,
    onSelectedExpenseCategoryChanged: (String?) -> Unit,
    selectedExpenseDateRange: ExpenseDateRangeFilter,
    onSelectedExpenseDateRangeChanged: (ExpenseDateRangeFilter) -> Unit,
    selectedProductCategoryId: String?,
    selectedRawMaterialCategoryId: String?,
    navigator: Navigator,
    pendingServiceEdit: ProductDomain?,
    onPendingServiceEditChanged: (ProductDomain?) -> Unit,
    pendingVariantEdit: ProductDomain?,
    onPendingVariantEditChanged: (ProductDomain?) -> Unit,
    pendingRestockCount: Int,
) {
    // rememberUpdatedState keeps one State object across recompositions and updates it with each
    // new argument. A long-lived effect reading it therefore sees the current restock count, not
    // the value from when the effect started.
    val restockCount = rememberUpdatedState(pendingRestockCount)
    // The view mode is wrapped the same way so readers inside effects see the latest preference.
    val viewMode = rememberUpdatedState(inventoryViewMode)
    // inventoryBoxContent is called inside this BoxWithConstraints content lambda, so it runs
    // within that scope.
    BoxWithConstraints {
        // None of these holders is remembered, so each recomposition builds new ones from the
        // latest arguments. Flags built from false, such as the category manager and the
        // bulk-edit, review and pending-owner PIN prompts, only pass writes through to
        // InventoryContent. dismissedPendingCount ignores the number written: setting it to 3 just
        // calls onDismissPendingOwnerAlert. bulkEditRequestToken uses the Int adapter because its
        // parameter is a MutableIntState.
        inventoryBoxContent(
            focusManager = focusManager,
            modifier = modifier,
            searchBarVisible = hoisted(searchBarVisible, onSearchBarVisibleChanged),
            searchQuery = hoisted(searchQuery, onSearchQueryChanged),
            productState = productState,
            rawMaterialState = rawMaterialState,
            productScreenModel = productScreenModel,
            selectedType = hoisted(selectedType, onSelectedTypeChanged),
            rawMaterialScreenModel = rawMaterialScreenModel,
            hasGrowthAccess = hasGrowthAccess,
            navigator = navigator,
            exportSaverLauncher = exportSaverLauncher,
            canAddInventory = canAddInventory,
            hasFullAccess = hasFullAccess,
            showAddDialog = hoisted(showAddDialog, onShowAddDialogChanged),
            businessId = businessId,
            inventoryId = inventoryId,
            businessType = businessType,
            // The dialog flags below are only raised from here; InventoryContent reads them.
            showCategoryManagerDialog = hoisted(false, onShowCategoryManagerDialogChanged),
            pendingRestockCount = restockCount,
            snackBarHostState = snackBarHostState,
            activeBulkCategoryId = activeBulkCategoryId,
            showBulkEditPinVerification = hoisted(false, onShowBulkEditPinVerificationChanged),
            productLabel = productLabel,
            isBulkEditing = hoisted(isBulkEditing, onBulkEditingChanged),
            isFabExpanded = hoisted(isMobileFabExpanded, onMobileFabExpandedChange),
            showPendingOwnerAlert = showPendingOwnerAlert,
            pendingOwnerActions = pendingOwnerActions,
            dismissedPendingCount = hoisted(0) { onDismissPendingOwnerAlert() },
            showReviewPinVerification = hoisted(false, onShowReviewPinVerificationChanged),
            allCategories = allCategories,
            facetFlowState = facetFlowState,
            selectedProductCategoryId = selectedProductCategoryId,
            allCategoryProductCounts = allCategoryProductCounts,
            uncategorizedProductCount = uncategorizedProductCount,
            selectedRawMaterialCategoryId = selectedRawMaterialCategoryId,
            allCategoryRawMaterialCounts = allCategoryRawMaterialCounts,
            uncategorizedRawMaterialCount = uncategorizedRawMaterialCount,
            scope = scope,
            preferenceRepository = preferenceRepository,
            isLoadingForSelectedType = isLoadingForSelectedType,
            visibleItems = visibleItems,
            items = items,
            availableExpenseCategories = availableExpenseCategories,
            hasUncategorizedExpenses = hasUncategorizedExpenses,
            userScreenModel = userScreenModel,
            authState = authState,
            showServiceEditPinVerification = hoisted(showServiceEditPinVerification, onShowServiceEditPinVerificationChanged),
            showVariantEditPinVerification = hoisted(showVariantEditPinVerification, onShowVariantEditPinVerificationChanged),
            showDeletePinVerification = hoisted(showDeletePinVerification, onShowDeletePinVerificationChanged),
            rawMaterialsList = rawMaterialsList,
            productItemsList = productItemsList,
            productSearchExpanded = hoisted(productSearchExpanded, onProductSearchExpandedChanged),
            rawMaterialSearchExpanded = hoisted(rawMaterialSearchExpanded, onRawMaterialSearchExpandedChanged),
            inventoryViewMode = viewMode,
            bulkEditRequestToken = hoistedInt(bulkEditRequestToken, onBulkEditRequestTokenChanged),
            categoryLabelsById = categoryLabelsById,
            selectedExpenseCategoryId = hoisted(selectedExpenseCategoryId, onSelectedExpenseCategoryChanged),
            selectedExpenseDateRange = hoisted(selectedExpenseDateRange, onSelectedExpenseDateRangeChanged),
            observeInventoryItem = hoisted(observeInventoryItem, onObserveInventoryItemChanged),
            showInventoryBottomSheet = hoisted(showInventoryBottomSheet, onShowInventoryBottomSheetChanged),
            pendingServiceEdit = hoisted(pendingServiceEdit, onPendingServiceEditChanged),
            pendingVariantEdit = hoisted(pendingVariantEdit, onPendingVariantEditChanged),
            pendingDeleteItems = hoisted(pendingDeleteItems, onPendingDeleteItemsChanged),
        )
    }
}
