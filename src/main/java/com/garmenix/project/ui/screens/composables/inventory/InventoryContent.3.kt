package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.composables.inventory.table.ExpenseDateRangeFilter
import com.garmenix.project.ui.screens.expense.ExpenseAction
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import io.github.vinceglb.filekit.compose.SaverResultLauncher
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun requestDeleteItem(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    item: InventoryDomain
) {
    // A single item goes through the same access and PIN path as a bulk delete, as a one-element
    // list.
    requestDelete(hasFullAccess, navigator, pendingDeleteItems, showDeletePinVerification, listOf(item))
}

// Top-level products are deleted in one batch; variants, raw materials and expenses one by one.
private fun performDelete(
    productScreenModel: ProductScreenModel,
    rawMaterialScreenModel: RawMaterialScreenModel,
    expenseScreenModel: ExpenseScreenModel,
    businessId: String,
    items: List<InventoryDomain>
) {
    // Variants are left out of the batch because the loop below deletes each one with its own
    // business id.
    val products = items.filterIsInstance<ProductDomain>().filter { it.variantParentId == null }
    // No batch action is sent when the selection holds no top-level products.
    if (products.isNotEmpty()) {
        productScreenModel.onAction(ProductAction.DeleteProductItems(products.map { it.id }))
    }
    items.forEach { item ->
        when (item) {
            is RawMaterialDomain -> rawMaterialScreenModel.onAction(
                RawMaterialAction.DeleteRawMaterial(id = item.id, businessId = item.businessId)
            )

            is ProductDomain -> {
                // Top-level products were already in the batch above, so only variants are deleted
                // here.
                if (item.variantParentId != null) {
                    productScreenModel.onAction(ProductAction.DeleteVariantItem(item.id, item.businessId))
                }
            }

            is ExpenseDomain ->
                expenseScreenModel.onAction(ExpenseAction.DeleteExpense(businessId, item.id))
        }
    }
}

private fun dismissedPendingCountOf(dismissedPendingCount: MutableState<Int?>): Int? =
    dismissedPendingCount.value

private fun setDismissedPendingCount(dismissedPendingCount: MutableState<Int?>, count: Int?) {
    dismissedPendingCount.value = count
}

private fun selectedExpenseCategoryIdOf(selectedExpenseCategoryId: MutableState<String>): String =
    selectedExpenseCategoryId.value

private fun setSelectedExpenseCategoryId(selectedExpenseCategoryId: MutableState<String>, categoryId: String) {
    selectedExpenseCategoryId.value = categoryId
}

private fun selectedExpenseDateRangeOf(
    selectedExpenseDateRange: MutableState<ExpenseDateRangeFilter>
): ExpenseDateRangeFilter = selectedExpenseDateRange.value

private fun setSelectedExpenseDateRange(
    selectedExpenseDateRange: MutableState<ExpenseDateRangeFilter>,
    filter: ExpenseDateRangeFilter
) {
    selectedExpenseDateRange.value = filter
}

private fun bulkEditRequestTokenOf(bulkEditRequestToken: MutableIntState): Int =
    bulkEditRequestToken.intValue

private fun setBulkEditRequestToken(bulkEditRequestToken: MutableIntState, token: Int) {
    bulkEditRequestToken.intValue = token
}

private fun isBulkEditingOf(isBulkEditing: MutableState<Boolean>): Boolean =
    isBulkEditing.value

private fun setBulkEditing(isBulkEditing: MutableState<Boolean>, editing: Boolean) {
    isBulkEditing.value = editing
}

private fun onExportSaved(
    snackBarScope: CoroutineScope,
    snackBarHostState: SnackbarHostState,
    savedFile: PlatformFile?
) {
    // showSnackbar suspends, so it runs in the given scope. A null file shows no snackbar.
    snackBarScope.launch {
        if (savedFile != null) {
            snackBarHostState.showSnackbar(savedFile.name)
        }
    }
}

private fun searchBarVisibleChanged(searchBarVisible: MutableState<Boolean>, visible: Boolean) {
    setSearchBarVisible(searchBarVisible, visible)
}

private fun searchQueryChanged(searchQuery: MutableState<String>, query: String) {
    setSearchQuery(searchQuery, query)
}

private fun productSortChanged(productScreenModel: ProductScreenModel, sort: String) {
    productScreenModel.onAction(ProductAction.UpdateBrowserPreferences(sortBy = sort))
}

private fun productSortAscendingChanged(productScreenModel: ProductScreenModel, ascending: Boolean) {
    productScreenModel.onAction(ProductAction.UpdateBrowserPreferences(sortAscending = ascending))
}

private fun inventorySearchTextChanged(
    rawMaterialScreenModel: RawMaterialScreenModel,
    productScreenModel: ProductScreenModel,
    selectedType: MutableState<InventoryType>,
    text: String
) {
    // Only the raw material tab sends search text to its own model. Every other tab, including
    // expenses, updates the product model's preferences.
    if (selectedType.value == InventoryType.RAW_MATERIAL) {
        rawMaterialScreenModel.onAction(RawMaterialAction.UpdateBrowserPreferences(text))
    } else {
        productScreenModel.onAction(ProductAction.UpdateBrowserPreferences(text))
    }
}

// Supplier, restock and export actions are only offered on the product and raw material tabs.
@Composable
private fun inventoryHeaderContent(
    isWide: Boolean,
    canAddInventory: Boolean,
    hasFullAccess: Boolean,
    navigator: Navigator,
    selectedType: MutableState<InventoryType>,
    isLandscape: Boolean,
    showAddDialog: MutableState<Boolean>,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    showCategoryManagerDialog: MutableState<Boolean>,
    hasGrowthAccess: Boolean,
    rawMaterialsList: List<RawMaterialDomain>,
    productItemsList: List<ProductDomain>,
    categoryLabelsById: Map<String, String>,
    exportSaverLauncher: SaverResultLauncher,
    pendingRestockCount: State<Int>
) {
    // Reading pendingRestockCount.value here makes the header recompose when the count changes.
    InventoryHeaderActions(
        isWide,
        canAddInventory,
        pendingRestockCount.value,
        remember(
            hasFullAccess, navigator, selectedType, isLandscape, showAddDialog, businessId, inventoryId, businessType
        ) {
            {
                // selectedType.value is read at click time, so the add flow opens for the tab that
                // is showing then.
                openAddFlow(
                    hasFullAccess, navigator, isLandscape, businessId, inventoryId, businessType,
                    selectedType, showAddDialog, selectedType.value
                )
            }
        },
        remember(hasFullAccess, navigator, showCategoryManagerDialog) {
            { openCategoryManager(hasFullAccess, navigator, showCategoryManagerDialog) }
        },
        if (selectedType.value == InventoryType.PRODUCT_ITEM || selectedType.value == InventoryType.RAW_MATERIAL) {
            // Passing null instead of a callback removes the supplier action on tabs other than
            // products and raw materials.
            remember(hasGrowthAccess, navigator) {
                { openSupplierManager(hasGrowthAccess, navigator) }
            }
        } else {
            null
        },
        if (selectedType.value == InventoryType.PRODUCT_ITEM || selectedType.value == InventoryType.RAW_MATERIAL) {
            // Restock requests are offered on the same two tabs as suppliers. Every other tab gets
            // null.
            remember(hasGrowthAccess, navigator) {
                { openRestockRequests(hasGrowthAccess, navigator) }
            }
        } else {
            null
        },
        if (selectedType.value == InventoryType.PRODUCT_ITEM || selectedType.value == InventoryType.RAW_MATERIAL) {
            // The lists and label map are keys, so the export lambda is rebuilt whenever the data
            // changes and never exports a stale snapshot.
            remember(
                hasGrowthAccess, navigator, selectedType, rawMaterialsList, productItemsList,
                categoryLabelsById, exportSaverLauncher
            ) {
                {
                    exportInventory(
                        hasGrowthAccess, navigator, rawMaterialsList, productItemsList,
                        categoryLabelsById, exportSaverLauncher, selectedType
                    )
                }
            }
        } else {
            null
        }
    )
}
