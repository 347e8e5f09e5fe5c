/*
 * Decides what the inventory list area shows for the selected inventory type: a loading animation,
 * an empty state, or the populated view. In the populated view, a category bulk editor can sit
 * above the regular content. The filter banner and table are hidden while bulk editing is on.
 * Otherwise a banner counts the items under the active category filter and the table follows it.
 * Most parameters pass straight through to CategoryBulkEditorSection and InventoryTable.
 * visibleItems is what gets rendered, while items only helps choose between the loading and empty
 * branches.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.CategoryBulkEditorSection
import com.garmenix.project.ui.screens.composables.inventory.table.ExpenseDateRangeFilter
import com.garmenix.project.ui.screens.composables.inventory.table.InventoryTable
import com.garmenix.project.ui.screens.composables.inventory.utils.dropdownCategoryLabel
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.LoadingAnimation

/**
 * Branch order matters: the checks run top to bottom, so a non-empty items list with zero visible
 * items reaches the empty state rather than the loading animation.
 */
@Composable
internal fun InventoryContentTableSection(
    isLoadingForSelectedType: Boolean,
    visibleItems: List<InventoryDomain>,
    items: List<InventoryDomain>,
    selectedType: InventoryType,
    activeBulkCategoryId: String?,
    isBulkEditing: Boolean,
    onEditingStateChanged: (Boolean) -> Unit,
    bulkEditRequestToken: Int,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    rawMaterialState: RawMaterialUiState,
    rawMaterialScreenModel: RawMaterialScreenModel,
    facetFlows: List<FacetFlowDomain>,
    allCategories: List<FacetFlowCategoryDomain>,
    selectedProductCategoryId: String?,
    selectedRawMaterialCategoryId: String?,
    hasGrowthAccess: Boolean,
    categoryLabelsById: Map<String, String>,
    availableExpenseCategories: List<Pair<String, String>>,
    hasUncategorizedExpenses: Boolean,
    selectedExpenseCategoryId: String?,
    onExpenseCategorySelected: (String?) -> Unit,
    selectedExpenseDateRange: ExpenseDateRangeFilter,
    onExpenseDateRangeSelected: (ExpenseDateRangeFilter) -> Unit,
    businessType: BusinessType,
    inventoryViewMode: String,
    onViewModeSelected: (String) -> Unit,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    onItemSelected: (InventoryDomain) -> Unit,
    onFullEdit: (InventoryDomain) -> Unit,
    onEditAllVariants: (ProductDomain) -> Unit,
    onDeleteItem: (InventoryDomain) -> Unit,
    onDeleteItems: (List<InventoryDomain>) -> Unit,
    onAddService: () -> Unit
) {
    when {
        // The animation appears only when nothing has arrived yet; a reload with items already
        // present falls through and keeps showing the current content instead of flashing a
        // spinner.
        isLoadingForSelectedType && items.isEmpty() -> LoadingAnimation()

        // items.isNotEmpty() lets the empty state tell apart a type with no items at all from one
        // whose items are all hidden by the current filters.
        visibleItems.isEmpty() -> InventoryEmptyState(selectedType, items.isNotEmpty())

        else -> {
            // The editor depends only on a bulk category being active, not on isBulkEditing, so it
            // stays visible both before and during editing and always works on visibleItems.
            if (activeBulkCategoryId != null) {
                // Remembered per model instance, so the same function reference object is handed
                // to the editor on every recomposition until the screen model itself changes.
                val onProductAction = remember(productScreenModel) {
                    productScreenModel::onAction
                }
                val onRawMaterialAction = remember(rawMaterialScreenModel) {
                    rawMaterialScreenModel::onAction
                }
                CategoryBulkEditorSection(
                    items = visibleItems,
                    selectedType = selectedType,
                    selectedCategoryId = activeBulkCategoryId,
                    productState = productState,
                    rawMaterialState = rawMaterialState,
                    onProductAction = onProductAction,
                    onRawMaterialAction = onRawMaterialAction,
                    editRequestToken = bulkEditRequestToken,
                    onEditingStateChanged = onEditingStateChanged
                )
            }

            // While isBulkEditing is true, the banner and table are left out entirely, leaving
            // only the bulk editor on screen.
            if (!isBulkEditing) {
                // Only product and raw material types carry a category filter here; each uses its
                // own selected id, and a null id yields a null label, so no banner appears.
                val activeFilterLabel = when (selectedType) {
                    InventoryType.PRODUCT_ITEM -> selectedProductCategoryId?.let {
                        it.dropdownCategoryLabel(allCategories, facetFlows)
                    }

                    InventoryType.RAW_MATERIAL -> selectedRawMaterialCategoryId?.let {
                        it.dropdownCategoryLabel(allCategories, facetFlows)
                    }

                    else -> null
                }
                // The banner shows only when the current type has a selected category id and that
                // id resolved to a non-null label.
                if (activeFilterLabel != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.secondaryContainer
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.FilterList,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = MaterialTheme.colorScheme.onSecondaryContainer
                            )
                            // Chooses the singular form for exactly one item: 1 visible gives "1
                            // item in <label>", while 0 or 3 give "0 items" or "3 items".
                            Text(
                                text = "${visibleItems.size} ${if (visibleItems.size == 1) "item" else "items"} in $activeFilterLabel",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSecondaryContainer
                            )
                        }
                    }
                }

                // Keyed on the row count, so any change in the number of visible items discards
                // the table's remembered state and rebuilds it. For example, deleting one of 10
                // rows starts a fresh table with 9, while edits that keep the count keep the
                // existing state.
                key(visibleItems.size) {
                    // This checks only the selected id, not the resolved label, so isFiltered can
                    // be true even when no banner was drawn because the label came back null.
                    val hasCategoryFilter = when (selectedType) {
                        InventoryType.PRODUCT_ITEM -> selectedProductCategoryId != null
                        InventoryType.RAW_MATERIAL -> selectedRawMaterialCategoryId != null
                        else -> false
                    }

                    // Expense filter values and callbacks are passed for every type, not just
                    // expenses, and categoryLabelsById is handed over as the expense category
                    // label map.
                    InventoryTable(
                        items = visibleItems,
                        selectedType = selectedType,
                        facetFlows = facetFlows,
                        productScreenModel = productScreenModel,
                        businessType = businessType,
                        viewMode = inventoryViewMode,
                        onViewModeSelected = onViewModeSelected,
                        isFiltered = hasCategoryFilter,
                        userScreenModel = userScreenModel,
                        authState = authState,
                        onItemSelected = onItemSelected,
                        onFullEdit = onFullEdit,
                        onEditAllVariants = onEditAllVariants,
                        onDeleteItem = onDeleteItem,
                        onDeleteItems = onDeleteItems,
                        onAddService = onAddService,
                        expenseCategoryLabelsById = categoryLabelsById,
                        availableExpenseCategories = availableExpenseCategories,
                        hasUncategorizedExpenses = hasUncategorizedExpenses,
                        selectedExpenseCategoryId = selectedExpenseCategoryId,
                        onExpenseCategorySelected = onExpenseCategorySelected,
                        selectedExpenseDateRange = selectedExpenseDateRange,
                        onExpenseDateRangeSelected = onExpenseDateRangeSelected,
                        hasGrowthAccess = hasGrowthAccess
                    )
                }
            }
        }
    }
}
