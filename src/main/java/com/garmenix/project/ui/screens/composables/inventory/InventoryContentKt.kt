/*
 * Builds the inventory screen's top-bar content, snackbar host and portrait floating actions, and
 * routes taps on items to edit, delete or subscription flows. The caller owns the state:
 * inventoryContentBody reads the current values out of its MutableState holders and hands
 * InventoryContentTopBar plain values plus lambdas that write back into those holders. The
 * service, variant and bulk-edit handlers all check access first, and without full access they
 * push SubscriptionScreen with the "Starter" tier. With access, the service, variant and bulk-edit
 * flows only store a pending item or raise a PIN-verification flag for the caller to act on, while
 * non-service products open their edit screen directly.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.inventory.EditProductScreen
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import io.github.vinceglb.filekit.compose.SaverResultLauncher

@Composable
internal fun inventoryContentBody(
    isLandscape: Boolean,
    searchBarVisible: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    productState: ProductUiState,
    rawMaterialState: RawMaterialUiState,
    productScreenModel: ProductScreenModel,
    selectedType: MutableState<InventoryType>,
    rawMaterialScreenModel: RawMaterialScreenModel,
    hasGrowthAccess: Boolean,
    navigator: Navigator,
    rawMaterialsList: List<RawMaterialDomain>,
    productItemsList: List<ProductDomain>,
    categoryLabelsById: Map<String, String>,
    exportSaverLauncher: SaverResultLauncher,
    isWide: Boolean,
    canAddInventory: Boolean,
    hasFullAccess: Boolean,
    showAddDialog: MutableState<Boolean>,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    showCategoryManagerDialog: MutableState<Boolean>,
    pendingRestockCount: State<Int>
) {
    // Reading each holder's value here, during composition, subscribes this composable to it, so
    // changing the type, search text or bar visibility recomposes the top bar with the new values.
    val type = readSelectedType(selectedType)
    val searchBarVisibleValue = readSearchBarVisible(searchBarVisible)
    val onSearchBarVisibleChange: (Boolean) -> Unit = { searchBarVisibleChanged(searchBarVisible, it) }
    val searchQueryValue = readSearchQuery(searchQuery)
    val onSearchQueryChange: (String) -> Unit = { searchQueryChanged(searchQuery, it) }
    // Sort and grouping always come from the product state, whichever inventory type is selected.
    val sortOption = productState.browserPreferences.sortOption
    val groupByCategory = productState.browserPreferences.groupByCategory
    // Only the stock filter follows the selected type: RAW_MATERIAL reads the raw-material
    // preferences, and every other type reads the product preferences.
    val stockFilter = if (readSelectedType(selectedType) == InventoryType.RAW_MATERIAL) {
        rawMaterialState.browserPreferences.stockFilter
    } else {
        productState.browserPreferences.stockFilter
    }
    val onSortChange: (String) -> Unit = { updateProductSortOption(productScreenModel, it) }
    val onGroupByChange: (Boolean) -> Unit = { updateProductGroupByCategory(productScreenModel, it) }
    // Both screen models and the type holder are passed along, so updateStockFilter decides which
    // model receives the new filter.
    val onStockFilterChange: (String) -> Unit = {
        updateStockFilter(rawMaterialScreenModel, productScreenModel, selectedType, it)
    }
    // The lambda captures the selectedType holder rather than the snapshot in type, so the export
    // sees whatever type is selected at the moment of the click.
    val onExport = { exportInventory(hasGrowthAccess, navigator, rawMaterialsList, productItemsList, categoryLabelsById, exportSaverLauncher, selectedType) }

    // The trailing lambda is the header slot of the top bar.
    InventoryContentTopBar(
        isLandscape = isLandscape,
        selectedType = type,
        searchBarVisible = searchBarVisibleValue,
        onSearchBarVisibleChange = onSearchBarVisibleChange,
        searchQuery = searchQueryValue,
        onSearchQueryChange = onSearchQueryChange,
        sortOption = sortOption,
        groupByCategory = groupByCategory,
        stockFilter = stockFilter,
        onSortChange = onSortChange,
        onGroupByChange = onGroupByChange,
        onStockFilterChange = onStockFilterChange,
        onExportClick = onExport,
    ) {
        // The header receives the MutableState holders themselves rather than their values, so it
        // can open dialogs or change the type by writing to them.
        inventoryHeaderContent(
            isWide = isWide,
            canAddInventory = canAddInventory,
            hasFullAccess = hasFullAccess,
            navigator = navigator,
            selectedType = selectedType,
            isLandscape = isLandscape,
            showAddDialog = showAddDialog,
            businessId = businessId,
            inventoryId = inventoryId,
            businessType = businessType,
            showCategoryManagerDialog = showCategoryManagerDialog,
            hasGrowthAccess = hasGrowthAccess,
            rawMaterialsList = rawMaterialsList,
            productItemsList = productItemsList,
            categoryLabelsById = categoryLabelsById,
            exportSaverLauncher = exportSaverLauncher,
            pendingRestockCount = pendingRestockCount,
        )
    }
}

@Composable
internal fun inventorySnackbarHost(snackBarHostState: SnackbarHostState) {
    OraSnackbarHost(hostState = snackBarHostState)
}

private fun onFabExpandedChange(isFabExpanded: MutableState<Boolean>, value: Boolean) {
    setFabExpanded(isFabExpanded, value)
}

// Bulk edit needs full access; without it the user is sent to the subscription screen.
private fun onBulkEditClick(
    hasFullAccess: Boolean,
    navigator: Navigator,
    showBulkEditPinVerification: MutableState<Boolean>,
) {
    if (hasFullAccess) {
        // This only raises the verification flag, and the bulk edit itself is not started here.
        setShowBulkEditPinVerification(showBulkEditPinVerification, true)
    } else {
        navigator.push(SubscriptionScreen(preselectedTier = "Starter"))
    }
}

/**
 * This accepts any InventoryDomain, but only ProductDomain items lead anywhere. Services are held
 * in pendingServiceEdit behind a PIN prompt, while ordinary products open EditProductScreen at
 * once with no PIN.
 */
internal fun onServiceItemClick(
    hasFullAccess: Boolean,
    navigator: Navigator,
    businessType: BusinessType,
    pendingServiceEdit: MutableState<ProductDomain?>,
    showServiceEditPinVerification: MutableState<Boolean>,
    item: InventoryDomain,
) {
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
    } else {
        // A raw material or any other non-product item returns silently, with no navigation and no
        // state change.
        val product = item as? ProductDomain ?: return
        if (product.isService) {
            pendingServiceEdit.value = product
            showServiceEditPinVerification.value = true
        } else {
            // Variants are edited through their parent product
            val targetId = product.variantParentId ?: product.id
            // The business id comes from the product itself, not from the screen. For example, a
            // variant with id "v7" and variantParentId "p1" opens the editor for "p1".
            navigator.push(EditProductScreen(targetId, product.businessId, businessType))
        }
    }
}

/**
 * Unlike services, every variant tap by a full-access user goes through PIN verification, and the
 * product is kept in pendingVariantEdit until then.
 */
internal fun onVariantItemClick(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingVariantEdit: MutableState<ProductDomain?>,
    showVariantEditPinVerification: MutableState<Boolean>,
    product: ProductDomain,
) {
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
    } else {
        pendingVariantEdit.value = product
        showVariantEditPinVerification.value = true
    }
}

private fun onDeleteItemClick(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    item: InventoryDomain,
) {
    // A single item is passed to requestDeleteItem, which fills the same pendingDeleteItems list
    // and flag as the multi-item path.
    requestDeleteItem(hasFullAccess, navigator, pendingDeleteItems, showDeletePinVerification, item)
}

private fun onDeleteItemsClick(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    items: List<InventoryDomain>,
) {
    // The multi-item form of the delete request shares the pending list and verification flag with
    // the single-item path.
    requestDelete(hasFullAccess, navigator, pendingDeleteItems, showDeletePinVerification, items)
}


private fun readSelectedType(selectedType: MutableState<InventoryType>): InventoryType = selectedType.value

private fun readSearchBarVisible(searchBarVisible: MutableState<Boolean>): Boolean = searchBarVisible.value

private fun readSearchQuery(searchQuery: MutableState<String>): String = searchQuery.value

private fun setFabExpanded(isFabExpanded: MutableState<Boolean>, value: Boolean) {
    isFabExpanded.value = value
}

private fun setShowBulkEditPinVerification(showBulkEditPinVerification: MutableState<Boolean>, value: Boolean) {
    showBulkEditPinVerification.value = value
}

// Portrait floating actions: one FAB that expands into add, categories and edit-quantities
// actions. In landscape these live in the top bar's header actions.
@Composable
internal fun inventoryFloatingActions(
    isLandscape: Boolean,
    activeBulkCategoryId: String?,
    canAddInventory: Boolean,
    hasFullAccess: Boolean,
    showBulkEditPinVerification: MutableState<Boolean>,
    navigator: Navigator,
    showCategoryManagerDialog: MutableState<Boolean>,
    hasGrowthAccess: Boolean,
    productLabel: String,
    businessType: BusinessType,
    selectedType: MutableState<InventoryType>,
    showAddDialog: MutableState<Boolean>,
    businessId: String,
    inventoryId: String,
    isBulkEditing: MutableState<Boolean>,
    isFabExpanded: MutableState<Boolean>,
    pendingRestockCount: State<Int>,
) {
    // While bulk editing is active nothing is emitted, so the FAB cannot start a second flow on
    // top of the current one.
    if (isLandscape || isBulkEditing.value) return
    // Bulk editing is offered only when a category is active, and the id itself is not passed on.
    val canBulkEdit = activeBulkCategoryId != null
    // If the user can neither add nor bulk edit, even the toggle button is hidden.
    if (!canAddInventory && !canBulkEdit) return
    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Actions stack above the toggle, aligned to the end with 8dp gaps. Each action collapses
        // the menu before running, so it does not stay open behind a dialog or a pushed screen.
        if (isFabExpanded.value) {
            if (canAddInventory) {
                // Both the type holder and its current value are passed. The label reads "Add
                // <productLabel>" only for PRODUCT_ITEM, so a productLabel of "Dress" gives "Add
                // Dress", and any other type shows plain "Add".
                ExtendedFloatingActionButton(onClick = {
                    onFabExpandedChange(isFabExpanded, false)
                    openAddFlow(
                        hasFullAccess, navigator, isLandscape, businessId, inventoryId, businessType,
                        selectedType, showAddDialog, selectedType.value
                    )
                }) { Text(if (selectedType.value == InventoryType.PRODUCT_ITEM) "Add $productLabel" else "Add") }
                // Categories sits inside the canAddInventory check, so a user who can only bulk
                // edit never sees it.
                ExtendedFloatingActionButton(onClick = {
                    onFabExpandedChange(isFabExpanded, false)
                    openCategoryManager(hasFullAccess, navigator, showCategoryManagerDialog)
                }) { Text("Categories") }
            }
            if (canBulkEdit) {
                ExtendedFloatingActionButton(onClick = {
                    onFabExpandedChange(isFabExpanded, false)
                    onBulkEditClick(hasFullAccess, navigator, showBulkEditPinVerification)
                }) { Text("Edit quantities") }
            }
        }
        // The toggle flips the expanded flag, and its icon shows Close while the menu is open and
        // Add while it is closed.
        FloatingActionButton(onClick = { onFabExpandedChange(isFabExpanded, !isFabExpanded.value) }) {
            Icon(if (isFabExpanded.value) Icons.Filled.Close else Icons.Filled.Add, contentDescription = "Actions")
        }
    }
}
