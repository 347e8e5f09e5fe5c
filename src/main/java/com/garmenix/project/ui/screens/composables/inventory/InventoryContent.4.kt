package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.product.CategoryForUI
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.OwnerActionRequiredAlert
import com.garmenix.project.ui.screens.composables.inventory.table.ExpenseDateRangeFilter
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserScreenModel
import kotlinx.coroutines.CoroutineScope

// Scaffold content of the inventory screen: owner alert, header, filter bar and item table.
@Composable
internal fun InventoryContentBody(
    modifier: Modifier,
    showPendingOwnerAlert: Boolean,
    pendingOwnerActions: Int,
    dismissedPendingCount: MutableState<Int>,
    showReviewPinVerification: MutableState<Boolean>,
    hasGrowthAccess: Boolean,
    navigator: Navigator,
    selectedType: MutableState<InventoryType>,
    businessType: BusinessType,
    isLandscape: Boolean,
    searchQuery: MutableState<String>,
    allCategories: List<CategoryForUI>,
    facetFlowState: FacetFlowUiState,
    selectedProductCategoryId: String?,
    allCategoryProductCounts: Map<String, Int>,
    uncategorizedProductCount: Int,
    productScreenModel: ProductScreenModel,
    selectedRawMaterialCategoryId: String?,
    allCategoryRawMaterialCounts: Map<String, Int>,
    uncategorizedRawMaterialCount: Int,
    rawMaterialScreenModel: RawMaterialScreenModel,
    activeBulkCategoryId: String?,
    showBulkEditPinVerification: MutableState<Boolean>,
    productState: ProductUiState,
    rawMaterialState: RawMaterialUiState,
    scope: CoroutineScope,
    preferenceRepository: PreferenceRepository,
    isLoadingForSelectedType: Boolean,
    visibleItems: List<InventoryDomain>,
    items: List<InventoryDomain>,
    isBulkEditing: MutableState<Boolean>,
    categoryLabelsById: Map<String, String>,
    availableExpenseCategories: List<CategoryForUI>,
    hasUncategorizedExpenses: Boolean,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    hasFullAccess: Boolean,
    showServiceEditPinVerification: MutableState<Boolean>,
    showVariantEditPinVerification: MutableState<Boolean>,
    showDeletePinVerification: MutableState<Boolean>,
    showAddDialog: MutableState<Boolean>,
    businessId: String,
    inventoryId: String,
    productSearchExpanded: MutableState<Boolean>,
    rawMaterialSearchExpanded: MutableState<Boolean>,
    inventoryViewMode: State<String>,
    bulkEditRequestToken: MutableIntState,
    selectedExpenseCategoryId: MutableState<String?>,
    selectedExpenseDateRange: MutableState<ExpenseDateRangeFilter>,
    observeInventoryItem: MutableState<InventoryDomain?>,
    showInventoryBottomSheet: MutableState<Boolean>,
    pendingServiceEdit: MutableState<InventoryDomain?>,
    pendingVariantEdit: MutableState<ProductDomain?>,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    paddingValues: PaddingValues
) {
    // Scaffold padding goes on the outer Box, while the caller's modifier goes on the inner
    // Column, so it applies inside that padding.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        Column(modifier = modifier.fillMaxSize()) {
            // Dismissing stores the current pendingOwnerActions in dismissedPendingCount. Review
            // does not act directly; it only raises the PIN verification flag.
            if (showPendingOwnerAlert) {
                OwnerActionRequiredAlert(
                    pendingOwnerActions,
                    { dismissedPendingCount.value = pendingOwnerActions },
                    { showReviewPinVerification.value = true },
                    Modifier.padding(bottom = 12.dp)
                )
            }

            // Tab changes go through onInventoryTypeSelected with hasGrowthAccess and navigator
            // instead of writing selectedType here.
            HeaderSection(
                selectedType.value,
                { type -> onInventoryTypeSelected(hasGrowthAccess, navigator, selectedType, type) },
                businessType
            )

            // Sort option and group-by-category are always read from productState and written to
            // productScreenModel, even on the raw material tab. Only the stock filter follows the
            // selected type.
            InventoryContentFilterBarSection(
                selectedType.value,
                isLandscape,
                searchQuery.value,
                { query -> searchQuery.value = query },
                productSearchExpanded.value,
                { expanded -> productSearchExpanded.value = expanded },
                rawMaterialSearchExpanded.value,
                { expanded -> rawMaterialSearchExpanded.value = expanded },
                allCategories,
                facetFlowState.facetFlows,
                selectedProductCategoryId,
                allCategoryProductCounts,
                uncategorizedProductCount,
                { categoryId -> selectProductCategory(productScreenModel, categoryId) },
                selectedRawMaterialCategoryId,
                allCategoryRawMaterialCounts,
                uncategorizedRawMaterialCount,
                { categoryId -> selectRawMaterialCategory(rawMaterialScreenModel, categoryId) },
                activeBulkCategoryId,
                isBulkEditing.value,
                { showBulkEditPinVerification.value = true },
                productState.browserPreferences.sortOption,
                productState.browserPreferences.groupByCategory,
                if (selectedType.value == InventoryType.RAW_MATERIAL) {
                    // Raw material is the only type that reads its own stock filter.
                    rawMaterialState.browserPreferences.stockFilter
                } else {
                    // Every type other than RAW_MATERIAL, services included, shows the product
                    // stock filter.
                    productState.browserPreferences.stockFilter
                },
                { sortOption -> updateProductSortOption(productScreenModel, sortOption) },
                { groupByCategory -> updateProductGroupByCategory(productScreenModel, groupByCategory) },
                { stockFilter ->
                    updateStockFilter(rawMaterialScreenModel, productScreenModel, selectedType, stockFilter)
                },
                inventoryViewMode.value,
                { viewMode -> saveInventoryViewMode(scope, preferenceRepository, viewMode) }
            )

            // The table gets both the filtered visibleItems and the full items list. Edit and
            // delete callbacks pass hasFullAccess, a pending-item state and a PIN flag, so those
            // actions can stop at PIN verification instead of running at once. Both the table and
            // the filter bar save the view mode through the same scope and preferenceRepository,
            // and both read it from inventoryViewMode, so a change in either one shows in both.
            InventoryContentTableSection(
                isLoadingForSelectedType,
                visibleItems,
                items,
                selectedType.value,
                activeBulkCategoryId,
                isBulkEditing.value,
                { editing -> isBulkEditing.value = editing },
                bulkEditRequestToken.intValue,
                productState,
                productScreenModel,
                rawMaterialState,
                rawMaterialScreenModel,
                facetFlowState.facetFlows,
                allCategories,
                selectedProductCategoryId,
                selectedRawMaterialCategoryId,
                hasGrowthAccess,
                categoryLabelsById,
                availableExpenseCategories,
                hasUncategorizedExpenses,
                selectedExpenseCategoryId.value,
                { categoryId -> selectedExpenseCategoryId.value = categoryId },
                selectedExpenseDateRange.value,
                { range -> selectedExpenseDateRange.value = range },
                businessType,
                inventoryViewMode.value,
                { viewMode -> saveInventoryViewMode(scope, preferenceRepository, viewMode) },
                userScreenModel,
                authState,
                { item ->
                    observeInventoryItem.value = item
                    // The item and the sheet flag are set in the same callback, so the sheet opens
                    // with observeInventoryItem already holding that item.
                    showInventoryBottomSheet.value = true
                },
                { item ->
                    editService(
                        hasFullAccess, navigator, businessType, pendingServiceEdit,
                        showServiceEditPinVerification, item
                    )
                },
                { product ->
                    editVariant(hasFullAccess, navigator, pendingVariantEdit, showVariantEditPinVerification, product)
                },
                { item ->
                    requestDeleteItem(hasFullAccess, navigator, pendingDeleteItems, showDeletePinVerification, item)
                },
                { selected ->
                    requestDeleteItems(hasFullAccess, navigator, pendingDeleteItems, showDeletePinVerification, selected)
                },
                {
                    // The last argument is always InventoryType.SERVICE, whichever tab is
                    // selected. selectedType and showAddDialog are passed alongside it.
                    openAddFlow(
                        hasFullAccess, navigator, isLandscape, businessId, inventoryId, businessType,
                        selectedType, showAddDialog, InventoryType.SERVICE
                    )
                }
            )
        }
    }
}
