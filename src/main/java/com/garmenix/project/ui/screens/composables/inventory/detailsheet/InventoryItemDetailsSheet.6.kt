/*
 * Shows one inventory item in a modal bottom sheet that narrows on wider screens, and holds every
 * piece of editable form state for that sheet. InventoryItemDetailsSheet keeps edit flags,
 * pricing, discount, restock, adjustment and descriptive fields as remembered state. It passes
 * each value to InventoryItemDetailsSheetContent together with a lambda that writes it back, so
 * the content reads and changes the values but does not own them. Permission flags come from the
 * current user and default to false when no user is present. Dismissing the sheet is reported
 * through onDismiss, and the caller decides whether it stays shown.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.user.UserScreenModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun InventoryItemDetailsSheet(
    item: InventoryDomain,
    onUpdateItem: (
        name: String,
        category: String,
        quantity: Int,
        buyingPrice: Double,
        sellingPrice: Double
    ) -> Unit,
    onDeleteItem: (InventoryDomain) -> Unit,
    onDismiss: () -> Unit,
    rawMaterials: List<InventoryDomain>,
    facetFlowState: FacetFlowUiState,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    showDeleteDialog: Boolean,
    toggleDeleteDialog: (Boolean) -> Unit,
    onItemRefreshed: (InventoryDomain?) -> Unit,
    businessType: BusinessType?,
    currentUser: UserDomain?,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    onNavigateToFullEdit: () -> Unit,
    categoryLabelsById: Map<String, String> = emptyMap(),
    expenseCategoryOptions: List<ExpenseCategoryUiModel> = emptyList()
) {

    // None of these remember calls takes a key. The values survive recomposition, even when a
    // different item is passed in, and reset only when this composable leaves composition.
    var editMode by remember { mutableStateOf(false) }
    // The PIN dialog flag and the pending edit flag are kept here and handed down with setters.
    // The content decides when either one changes.
    var showPinDialog by remember { mutableStateOf(false) }
    var pendingEditMode by remember { mutableStateOf(false) }
    // Holds one price string per selling unit, keyed by a string id. It starts empty and is
    // replaced as a whole map through onUnitPricesChange, so updates must pass a new map.
    var unitPrices by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Starts as null, so stockUnit is null until the content sets an id through
    // onStockUnitIdChange.
    var stockUnitId by remember { mutableStateOf<String?>(null) }

    // Starts off, with an empty type and minimum price, whatever discountPolicy the item already
    // has. The existing policy is passed down separately as discountPolicy.
    var discountEnabled by remember { mutableStateOf(false) }
    var discountType by remember { mutableStateOf("") }
    var minimumPrice by remember { mutableStateOf("") }
    var allowNegotiation by remember { mutableStateOf(false) }

    // Every quantity, price and text field is held as a raw String starting at "". Any parsing
    // into numbers happens downstream.
    var restockQuantity by remember { mutableStateOf("") }
    var restockLotNumber by remember { mutableStateOf("") }
    var restockExpiresAt by remember { mutableStateOf("") }
    var adjustedQuantity by remember { mutableStateOf("") }
    var adjustmentReason by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var unit by remember { mutableStateOf("") }
    var reorderPoint by remember { mutableStateOf("") }
    var supplierName by remember { mutableStateOf("") }
    var buyingPrice by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    var wholesalePrice by remember { mutableStateOf("") }
    var resellerPrice by remember { mutableStateOf("") }

    val existingDiscountPolicy: DiscountPolicy? = item.discountPolicy
    val sellingUnits = productState.sellingUnits
    // Resolves the chosen id against the selling units currently in productState. It yields null
    // when no id is chosen or when the id matches no unit in the list.
    val stockUnit = sellingUnits.firstOrNull { it.id == stockUnitId }
    // Falls back to the raw category value when no label exists. For example, with labels {"c1" to
    // "Fabrics"}, a category of "c1" shows "Fabrics" and a category of "c9" shows "c9".
    val categoryName = categoryLabelsById[item.category] ?: item.category

    // Each flag is true only when a user is present and the matching property is true. A null
    // currentUser turns off every permission below.
    val canRestock = currentUser?.canRestock == true
    val canAdjustStock = currentUser?.canAdjustStock == true
    val canAdjustPrice = currentUser?.canAdjustPrice == true
    val canFullEdit = currentUser?.canFullEdit == true
    val canDelete = currentUser?.canDelete == true
    val canSelfApproveNegativeAdjustments = currentUser?.canSelfApproveNegativeAdjustments == true
    val canEditDiscountPolicy = currentUser?.canEditDiscountPolicy == true

    // Measures the space available to this call, so the sheet width and the layout flags can
    // follow the window size.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Both thresholds can be true at once. A width of 900.dp sets isLargeScreen and isTablet,
        // a width of 700.dp sets only isTablet, and a width of 400.dp sets neither.
        val isLargeScreen = maxWidth >= 840.dp
        val isTablet = maxWidth >= 600.dp

        // The sheet narrows on wider screens
        val sheetFraction = when {
            // The first matching branch wins, so the large-screen check has to come before the
            // tablet check. A width of 900.dp gives 0.60, 700.dp gives 0.75 and 400.dp gives 1.0.
            isLargeScreen -> 0.60f
            isTablet -> 0.75f
            else -> 1.0f
        }

        // Swiping the sheet away or tapping the scrim calls onDismiss. The state above is declared
        // outside this content lambda, so it stays in place while the sheet content recomposes.
        ModalBottomSheet(
            onDismissRequest = { onDismiss() },
            modifier = Modifier.fillMaxWidth(sheetFraction),
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            // Receives the layout flags, the resolved category name and stock unit, the
            // permissions, and every field as a value paired with its setter. The content never
            // holds its own copy of this state.
            InventoryItemDetailsSheetContent(
            item = item,
            onDismiss = onDismiss,
            onUpdateItem = onUpdateItem,
            toggleDeleteDialog = toggleDeleteDialog,
            isLargeScreen = isLargeScreen,
            isTablet = isTablet,
            categoryLabelsById = categoryLabelsById,
            expenseCategoryOptions = expenseCategoryOptions,
            businessType = businessType,
            categoryName = categoryName,
            productScreenModel = productScreenModel,
            onItemRefreshed = onItemRefreshed,
            stockUnit = stockUnit,
            sellingUnits = sellingUnits,
            stockUnitId = stockUnitId,
            onStockUnitIdChange = { stockUnitId = it },
            canSelfApproveNegativeAdjustments = canSelfApproveNegativeAdjustments,
            canEditDiscountPolicy = canEditDiscountPolicy,
            discountEnabled = discountEnabled,
            onUpdateDiscountEnabled = { discountEnabled = it },
            discountType = discountType,
            onUpdateDiscountType = { discountType = it },
            minimumPrice = minimumPrice,
            onUpdateMinimumPrice = { minimumPrice = it },
            allowCustomerToNegotiate = allowNegotiation,
            onUpdateAllowCustomerToNegotiate = { allowNegotiation = it },
            discountPolicy = existingDiscountPolicy,
            unitPrices = unitPrices,
            onUnitPricesChange = { unitPrices = it },
            canRestock = canRestock,
            canAdjustStock = canAdjustStock,
            canAdjustPrice = canAdjustPrice,
            canFullEdit = canFullEdit,
            canDelete = canDelete,
            isEditMode = editMode,
            onEditModeChange = { editMode = it },
            restockQuantity = restockQuantity,
            onUpdateRestockQuantity = { restockQuantity = it },
            restockLotNumber = restockLotNumber,
            onUpdateRestockLotNumber = { restockLotNumber = it },
            restockExpiresAt = restockExpiresAt,
            onUpdateRestockExpiresAt = { restockExpiresAt = it },
            adjustedQuantity = adjustedQuantity,
            onUpdateAdjustedQuantity = { adjustedQuantity = it },
            adjustmentReason = adjustmentReason,
            onUpdateAdjustmentReason = { adjustmentReason = it },
            description = description,
            onUpdateDescription = { description = it },
            unit = unit,
            onUpdateUnit = { unit = it },
            reorderPoint = reorderPoint,
            onUpdateReorderPoint = { reorderPoint = it },
            supplierName = supplierName,
            onUpdateSupplierName = { supplierName = it },
            buyingPrice = buyingPrice,
            onUpdateBuyingPrice = { buyingPrice = it },
            price = price,
            onUpdatePrice = { price = it },
            wholesalePrice = wholesalePrice,
            onUpdateWholesalePrice = { wholesalePrice = it },
            resellerPrice = resellerPrice,
            onUpdateResellerPrice = { resellerPrice = it },
            pendingEditMode = pendingEditMode,
            onPendingEditModeChange = { pendingEditMode = it },
            showPinDialog = showPinDialog,
            onShowPinDialogChange = { showPinDialog = it }
            )
        }
    }
}
