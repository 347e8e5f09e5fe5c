package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.business.supermarket.ui.supplier.SupplierManagementScreen
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.ExcelExporter
import com.garmenix.project.ui.screens.inventory.AddInventoryScreen
import com.garmenix.project.ui.screens.inventory.restock.RestockRequestListScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import io.github.vinceglb.filekit.compose.SaverResultLauncher

// Helpers of the inventory screen. They open flows and screens behind access checks,
// export inventory data, and read and write the screen's mutable state holders.
private fun openAddFlow(
    hasFullAccess: Boolean,
    navigator: Navigator,
    isLandscape: Boolean,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    selectedTypeState: MutableState<InventoryType>,
    showAddDialogState: MutableState<Boolean>,
    type: InventoryType
) {
    // Without full access, nothing in the screen's state changes; the user is sent to the
    // "Starter" plan instead.
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
        return
    }
    // The type is stored even in portrait, where it is also passed to the screen. The landscape
    // dialog receives no type, so it depends on this state.
    selectedTypeState.selectedType = type
    if (isLandscape) showAddDialogState.showAddDialog = true
    else navigator.push(
        AddInventoryScreen(businessId, inventoryId, businessType, type)
    )
}

/**
 * Category management requires the same "Starter" tier as adding items.
 */
private fun openCategoryManager(
    hasFullAccess: Boolean,
    navigator: Navigator,
    showCategoryManagerDialogState: MutableState<Boolean>
) {
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
        return
    }
    showCategoryManagerDialogState.showCategoryManagerDialog = true
}

/**
 * Supplier management, restock requests and export require the "Growth" tier.
 */
private fun openSupplierManager(hasGrowthAccess: Boolean, navigator: Navigator) {
    if (!hasGrowthAccess) {
        navigator.push(SubscriptionScreen("Growth"))
    } else {
        navigator.push(SupplierManagementScreen())
    }
}

private fun openRestockRequests(hasGrowthAccess: Boolean, navigator: Navigator) {
    if (!hasGrowthAccess) {
        navigator.push(SubscriptionScreen("Growth"))
    } else {
        navigator.push(RestockRequestListScreen())
    }
}

private fun exportInventory(
    hasGrowthAccess: Boolean,
    navigator: Navigator,
    rawMaterialsList: List<RawMaterialDomain>,
    productItemsList: List<ProductDomain>,
    categoryLabelsById: Map<String, String>,
    exportSaverLauncher: SaverResultLauncher,
    selectedType: MutableState<InventoryType>
) {
    if (!hasGrowthAccess) {
        navigator.push(SubscriptionScreen("Growth"))
        return
    }
    // Only raw materials and product items have an exporter; any other selected type yields null,
    // and nothing is saved.
    val bytes = when (selectedType.value) {
        InventoryType.RAW_MATERIAL -> ExcelExporter.rawMaterialsAsExcel(rawMaterialsList)
        InventoryType.PRODUCT_ITEM -> ExcelExporter.productsAsExcel(productItemsList, categoryLabelsById)
        else -> null
    }
    // The file name is chosen from the selected type again, so it matches the sheet that was
    // built. The launcher gets the bytes, a base name and the "xls" extension.
    bytes?.let {
        exportSaverLauncher.launch(
            it,
            if (selectedType.value == InventoryType.RAW_MATERIAL) "raw-materials-export" else "products-export",
            "xls"
        )
    }
}

// ── State-holder accessors ──

private fun pendingRestockCount(state: State<Int>): Int = state.value
/**
 * Each accessor only forwards to value, so a write through it updates the Compose state just as a
 * direct assignment does.
 */
private var MutableState<Boolean>.showAddDialog: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.showCategoryManagerDialog: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.pendingServiceDismissAfterSave: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.pendingExpenseDismissAfterSave: Boolean get() = value; set(v) { value = v }
private var MutableState<InventoryType>.selectedType: InventoryType get() = value; set(v) { value = v }
private var MutableState<Boolean>.isFabExpanded: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.showReviewPinVerification: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.showBulkEditPinVerification: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.showServiceEditPinVerification: Boolean get() = value; set(v) { value = v }
private var MutableState<ProductDomain?>.pendingServiceEdit: ProductDomain? get() = value; set(v) { value = v }
private var MutableState<Boolean>.searchBarVisible: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.productSearchExpanded: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.rawMaterialSearchExpanded: Boolean get() = value; set(v) { value = v }
private var MutableState<String>.searchQuery: String get() = value; set(v) { value = v }
private var MutableState<Boolean>.showInventoryBottomSheet: Boolean get() = value; set(v) { value = v }
private var MutableState<String?>.reopenItemIdAfterEdit: String? get() = value; set(v) { value = v }
private var MutableState<String?>.pendingSheetReopenId: String? get() = value; set(v) { value = v }
private var MutableState<InventoryDomain?>.observeInventoryItem: InventoryDomain? get() = value; set(v) { value = v }
private var MutableState<Boolean>.showDeleteDialog: Boolean get() = value; set(v) { value = v }
private var MutableState<List<InventoryDomain>>.pendingDeleteItems: List<InventoryDomain> get() = value; set(v) { value = v }
private var MutableState<Boolean>.showDeletePinVerification: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.showDeleteConfirmation: Boolean get() = value; set(v) { value = v }
private var MutableState<ProductDomain?>.pendingVariantEdit: ProductDomain? get() = value; set(v) { value = v }
private var MutableState<Boolean>.showVariantEditPinVerification: Boolean get() = value; set(v) { value = v }
/**
 * Read-only; the view mode is not changed through this file.
 */
private val State<String>.inventoryViewMode: String get() = value

private fun requestDelete(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    items: List<InventoryDomain>
) {
    // An empty selection returns before the access check, so it never opens the subscription
    // screen.
    if (items.isEmpty()) return
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
        return
    }
    // The items are stored before the PIN prompt is raised, so whatever handles a passed PIN finds
    // them already set.
    pendingDeleteItems.pendingDeleteItems = items
    showDeletePinVerification.showDeletePinVerification = true
}
