/*
 * Shows an inventory item (a product, raw material or expense) in a modal bottom sheet where a
 * user can view it and, behind role checks and a PIN prompt, restock, adjust stock, change prices,
 * open a full editor or delete it. InventoryItemDetailsSheet owns every editable value, works out
 * permissions, the category name and the selling units, and passes the MutableState holders
 * through SheetContent to InventoryItemDetailsSheetContent, which picks the section for the
 * current EditMode. An action button records a pending mode and opens the PIN dialog, and only a
 * verified PIN makes that mode current. Each apply handler (restockConfirm, confirmAdjustment,
 * savePrices) builds a changed copy of the item, sends it through onUpdateItem or a ProductAction,
 * and then returns the mode to NONE.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.parseStockInput
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.models.EditMode
import com.garmenix.project.ui.screens.composables.inventory.unit.sellingUnitChangeSummary
import com.garmenix.project.ui.screens.composables.inventory.utils.buildProductUpdateSummary
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import kotlin.NoWhenBranchMatchedException
import kotlin.Pair
import kotlin.time.Instant
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Holds every editable field for the sheet and wires them to the dialogs and the content below.
 * onUpdateItem receives the changed item, the kind of update, an optional reason, whether approval
 * is required and a byte array, and every call in this code passes null for the byte array. The
 * caller owns the delete dialog's visibility: this code reads showDeleteDialog and changes it only
 * through toggleDeleteDialog.
 */
@Composable
fun InventoryItemDetailsSheet(
    item: InventoryDomain,
    onUpdateItem: (InventoryDomain, UpdateType, String?, Boolean, ByteArray?) -> Unit,
    onDeleteItem: (InventoryDomain) -> Unit,
    onDismiss: () -> Unit,
    rawMaterials: List<RawMaterialDomain>,
    facetFlowState: FacetFlowUiState,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    showDeleteDialog: Boolean,
    toggleDeleteDialog: (Boolean) -> Unit,
    onItemRefreshed: (InventoryDomain) -> Unit,
    businessType: BusinessType,
    currentUser: UserDomain,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    onNavigateToFullEdit: (() -> Unit)? = null,
    categoryLabelsById: Map<String, String> = emptyMap(),
    expenseCategoryOptions: List<Pair<String, String>> = emptyList()
) {
    // Edit mode state: tracks which type of edit is active
    val editModeState = remember { mutableStateOf(EditMode.NONE) }
    // Each of these has both a holder and a delegate. The delegate is read and written here, for
    // example in the PIN callback, while the holder itself is passed down so the sections and
    // buttons write the same value.
    var editMode by editModeState
    val showPinDialogState = remember { mutableStateOf(false) }
    var showPinDialog by showPinDialogState
    val pendingEditModeState = remember { mutableStateOf<EditMode?>(null) }
    // An action button sets this together with showPinDialog. The PIN dialog appears only while
    // both are set, and this is cleared again whenever the dialog closes, verified or not.
    var pendingEditMode by pendingEditModeState

    // Editable fields — initialized from item
    var name by remember { mutableStateOf(item.name) }
    // Starts from the item's primary price: a product's selling price, a raw material's cost or an
    // expense's amount, so 12.5 becomes the text "12.5". This remember and the other unkeyed ones
    // take no key, so they keep their first values while this composable stays in place, even if
    // another item is passed in. Only the states keyed on item.id start over.
    val priceState = remember {
        mutableStateOf(
            when (item) {
                is ProductDomain -> item.sellingPrice.toString()
                is RawMaterialDomain -> item.cost.toString()
                is ExpenseDomain -> item.amount.toString()
            }
        )
    }
    var price by priceState
    // Only products and expenses carry a description. Raw materials start with an empty string,
    // and the read-only view receives that.
    val descriptionState = remember { mutableStateOf(if (item is ProductDomain) item.description else if (item is ExpenseDomain) item.description else "") }
    var description by descriptionState
    // Raw materials show their unit of measure and expenses their unit. Products start with an
    // empty string here.
    val unitState = remember { mutableStateOf(if (item is RawMaterialDomain) item.unitOfMeasure else if (item is ExpenseDomain) item.unit else "") }
    var unit by unitState
    // A product shows its reorder level; other items that are not raw materials get "0.0".
    val reorderPointState = remember { mutableStateOf(if (item is RawMaterialDomain) item.reorderPoint.toString() else if (item is ProductDomain) item.reorderLevel else "0.0") }
    var reorderPoint by reorderPointState
    // A missing supplier on an expense becomes an empty string, so the field never holds null.
    val supplierNameState = remember { mutableStateOf(if (item is ExpenseDomain) item.supplierName ?: "" else "") }
    var supplierName by supplierNameState

    // Restock and adjust stock fields
    val restockQuantityState = remember { mutableStateOf("") }
    var restockQuantity by restockQuantityState
    val restockLotNumberState = remember { mutableStateOf("") }
    var restockLotNumber by restockLotNumberState
    val restockExpiresAtState = remember { mutableStateOf("") }
    var restockExpiresAt by restockExpiresAtState
    val adjustedQuantityState = remember { mutableStateOf("") }
    var adjustedQuantity by adjustedQuantityState
    val adjustmentReasonState = remember { mutableStateOf("") }
    var adjustmentReason by adjustmentReasonState

    // Id of the selling unit chosen for stock display; reset when the item changes.
    val stockUnitIdState = remember(item.id) { mutableStateOf<String?>(null) }
    var stockUnitId by stockUnitIdState

    // Runs again only when the item id changes. It asks the model to observe selling units for any
    // product, including services and variant products, even though those get an empty unit list
    // below.
    LaunchedEffect(item.id) {
        if (item is ProductDomain) {
            productScreenModel.onAction(ProductAction.ObserveSellingUnits(item.id))
        }
    }

    // Selling units apply only to plain products, so services and products with variants get none.
    // The last check ignores units loaded for another product id, so a list still belonging to a
    // previously opened item is not shown while this one loads.
    val sellingUnits = when {
        item !is ProductDomain -> emptyList()
        item.isService || item.hasVariants -> emptyList()
        productState.sellingUnitsProductId == item.id -> productState.sellingUnits
        else -> emptyList()
    }
    // Looks up the chosen id in the current list. The result is null when nothing is chosen, or
    // when the id is no longer in the list, such as after the list reloads without that unit.
    val stockUnit = sellingUnits.firstOrNull { it.id == stockUnitId }
    // Keyed on sellingUnits as well as the id. Each new unit list seeds the map again from
    // unitPriceInputs and discards any unit prices typed before it arrived.
    val unitPricesState = remember(item.id, sellingUnits) {
        mutableStateOf(sellingUnits.unitPriceInputs())
    }
    var unitPrices by unitPricesState

    // Product cost price (merchant's purchase cost). price field above is the SELLING price.
    val buyingPriceState = remember {
        // Non-products start blank. savePrices reads this field only for products, and there a
        // blank or unparsable value keeps the stored buying price.
        mutableStateOf(if (item is ProductDomain) item.buyingPrice.toString() else "")
    }
    var buyingPrice by buyingPriceState

    // Discount policy is editable only for products that are not variant children.
    // The panel starts enabled when the item already has a non-default policy.
    val canEditDiscountPolicy = item is ProductDomain && item.variantParentId == null
    // Non-products compare against a default DiscountPolicy, so for them the discount panel below
    // always starts disabled.
    val existingDiscountPolicy = if (item is ProductDomain) item.discountPolicy else DiscountPolicy()
    // DiscountPolicy is compared by value. Any field that differs from a default-constructed
    // policy, such as a minimum price, counts as an existing policy and opens the panel enabled.
    val discountEnabledState = remember(item.id) {
        mutableStateOf(canEditDiscountPolicy && existingDiscountPolicy != DiscountPolicy())
    }
    var discountEnabled by discountEnabledState
    // The discount inputs are keyed on item.id, so opening another item reloads them from that
    // item's policy.
    val discountTypeState = remember(item.id) { mutableStateOf(existingDiscountPolicy.type) }
    var discountType by discountTypeState
    val minimumPriceState = remember(item.id) {
        // A missing minimum shows as blank. On save, a blank minimum falls back to the
        // buying-price floor.
        mutableStateOf(existingDiscountPolicy.minimumAllowedPrice?.toString() ?: "")
    }
    var minimumPrice by minimumPriceState
    val allowNegotiationState = remember(item.id) { mutableStateOf(existingDiscountPolicy.allowNegotiation) }
    var allowNegotiation by allowNegotiationState

    // Wholesale, reseller and pack-size fields (products only).
    val wholesalePriceState = remember {
        // A missing wholesale price shows as blank, and saving with the field blank writes null
        // back, so the price is removed rather than kept. The reseller field below behaves the
        // same way.
        mutableStateOf(if (item is ProductDomain) item.wholesalePrice?.toString() ?: "" else "")
    }
    var wholesalePrice by wholesalePriceState
    val resellerPriceState = remember {
        mutableStateOf(if (item is ProductDomain) item.resellerPrice?.toString() ?: "" else "")
    }
    var resellerPrice by resellerPriceState
    var packSize by remember {
        mutableStateOf(if (item is ProductDomain) item.packSize?.toString() ?: "" else "")
    }
    // Set back to false when a PIN check leads into an edit mode.
    var hasError by remember { mutableStateOf(false) }

    // BOM editor inputs
    var selectedBomMaterial by remember { mutableStateOf<RawMaterialDomain?>(null) }
    var bomQuantity by remember { mutableStateOf("1.0") }
    var expandedBomMaterial by remember { mutableStateOf(false) }

    // Resolve category name for display (only for products)
    val allFacetFlowCategories = facetFlowState.allFacetFlowCategories
    val facetFlows = facetFlowState.facetFlows
    // Recomputed only when the item or either category source changes. Items that are not
    // products, and products without a category id, get null.
    val categoryName = remember(item, allFacetFlowCategories, facetFlows) {
        if (item !is ProductDomain || item.categoryId == null) null
        else {
            // Match against flat categories list first
            val allCats = (allFacetFlowCategories + facetFlows.flatMap { flowDomain ->
                fun flatten(categories: List<FacetFlowCategoryDomain>): List<FacetFlowCategoryDomain> {
                    return categories.flatMap { listOf(it) + flatten(it.children) }
                }
                flatten(flowDomain.categories)
            }).distinctBy { category -> category.id }

            // When no category has the id, the id may name a whole flow, and then the flow's name
            // is shown. If neither matches, the result is null.
            allCats.find { category -> category.id == item.categoryId }?.categoryName
                ?: facetFlows.find { flowDomain -> flowDomain.flowId == item.categoryId }?.name
        }
    }

    // Collect the product list so changes to this item are observed
    val liveProducts = productState.productItemsList.collectAsState(initial = emptyList())
    // The product list arrives as a stream and is an empty list until its first value, so the
    // refresh effect below first runs against nothing.
    val productItemsList = liveProducts.value

    // ──────── Role-Based Permission Gates ────────
    val userState by userScreenModel.state.collectAsState()

    // Resolve current user's role: check roles cache first, fallback to userRole
    val resolvedUserRole = userState.rolesCache[currentUser.roleId] ?: userState.userRole

    // Remembered, so one access manager is reused across recompositions.
    val accessManager = remember { AccessManagerUseCase() }
    // Each gate is false when no role could be resolved, so a user without a role is offered none
    // of the guarded actions.
    val canRestock = resolvedUserRole?.let { accessManager.canPerformAction(it, AccessAction.INVENTORY_RESTOCK) } ?: false
    val canAdjustStock = resolvedUserRole?.let { accessManager.canPerformAction(it, AccessAction.INVENTORY_ADJUST_STOCK) } ?: false
    val canAdjustPrice = resolvedUserRole?.let { accessManager.canPerformAction(it, AccessAction.INVENTORY_ADJUST_PRICES) } ?: false
    // Either the full-edit permission or the plain update permission grants full edit.
    val canFullEdit = resolvedUserRole?.let {
        accessManager.canPerformAction(it, AccessAction.INVENTORY_FULL_EDIT) ||
            accessManager.canPerformAction(it, AccessAction.INVENTORY_UPDATE)
    } ?: false
    val canDelete = resolvedUserRole?.let { accessManager.canPerformAction(it, AccessAction.INVENTORY_DELETE) } ?: false
    // Self-approval of stock reductions depends only on the role name, not on an access action.
    // With no resolved role the comparison is false.
    val canSelfApproveNegativeAdjustments = resolvedUserRole?.roleName == DomainPredefinedRole.OWNER

    // The model's BOM list is used here only as the key of the effect below.
    val bomItems = productState.bomItems

    // Load the product's BOM components into the screen model
    LaunchedEffect(bomItems) {
        // Runs again every time the model's BOM list changes. Each run sends the item's own stored
        // BOM components back to the model, and a product without a BOM sends nothing.
        if (item is ProductDomain) {
            item.bom?.let {
                productScreenModel.onAction(ProductAction.UpdateBomItems(it.components))
            }
        }
    }

    // Refresh the item when its category changes in the product list
    LaunchedEffect(productItemsList) {
        // Only a changed category id triggers a refresh, and only while no edit mode is open, so
        // an open edit form is not replaced. Other changes to the product in the list are not
        // passed up by this effect.
        if (item is ProductDomain && editMode == EditMode.NONE) {
            productItemsList.find { product -> product.id == item.id }?.let { updatedItem ->
                if (updatedItem.categoryId != item.categoryId) {
                    onItemRefreshed(updatedItem)
                }
            }
        }
    }

    // PIN verification dialog before entering the pending edit mode
    if (showPinDialog && pendingEditMode != null) {
        // Dismissing clears both flags. On a result the dialog closes first. A verified PIN then
        // either opens the full editor, or makes the pending mode current and clears the error
        // flag. A failed check leaves the edit mode as it was. The pending mode is cleared in
        // every case.
        PinVerificationDialog(
            onDismiss = {
                showPinDialog = false
                pendingEditMode = null
            },
            onPinVerified = { verified ->
                showPinDialog = false
                if (verified) {
                    // A full edit navigates away only when a navigation callback was given. The
                    // sheet's own edit mode is not changed on that path.
                    if (pendingEditMode == EditMode.FULL_EDIT && onNavigateToFullEdit != null) {
                        onNavigateToFullEdit()
                    } else {
                        // Without a navigation callback, a pending full edit also lands here and
                        // becomes the current mode. The content has no section for that mode and
                        // hides the action buttons, so only the header's back action returns to
                        // NONE.
                        editMode = pendingEditMode ?: EditMode.NONE
                        hasError = false
                    }
                }
                pendingEditMode = null
            },
            userState = userState,
            onUserAction = userScreenModel::onAction,
            user = currentUser,
            authState = authState,
            isInventoryAdjustment = true
        )
    }

    // Delete confirmation dialog using OraConfirmDialog
    if (showDeleteDialog) {
        // Confirming deletes the item and then hides the dialog through the caller's toggle, while
        // dismissing only hides it. Deletion asks for no PIN.
        OraConfirmDialog(
            title = "Delete Item",
            message = "Are you sure you want to delete \"${item.name}\"? This action cannot be undone.",
            confirmLabel = "Delete",
            onConfirm = {
                onDeleteItem(item)
                toggleDeleteDialog(false)
            },
            onDismiss = { toggleDeleteDialog(false) },
            destructive = true
        )
    }

    // The constraints scope is passed on so the sheet can size itself from the available width.
    BoxWithConstraints {
        SheetContent(
            onDismiss = onDismiss,
            item = item,
            onUpdateItem = onUpdateItem,
            toggleDeleteDialog = toggleDeleteDialog,
            categoryLabelsById = categoryLabelsById,
            expenseCategoryOptions = expenseCategoryOptions,
            businessType = businessType,
            categoryName = categoryName,
            productScreenModel = productScreenModel,
            onItemRefreshed = onItemRefreshed,
            stockUnit = stockUnit,
            sellingUnits = sellingUnits,
            stockUnitId = stockUnitIdState,
            canSelfApproveNegativeAdjustments = canSelfApproveNegativeAdjustments,
            canEditDiscountPolicy = canEditDiscountPolicy,
            discountEnabled = discountEnabledState,
            discountType = discountTypeState,
            minimumPrice = minimumPriceState,
            allowNegotiation = allowNegotiationState,
            existingDiscountPolicy = existingDiscountPolicy,
            unitPrices = unitPricesState,
            canRestock = canRestock,
            canAdjustStock = canAdjustStock,
            canAdjustPrice = canAdjustPrice,
            canFullEdit = canFullEdit,
            canDelete = canDelete,
            editMode = editModeState,
            restockQuantity = restockQuantityState,
            restockLotNumber = restockLotNumberState,
            restockExpiresAt = restockExpiresAtState,
            adjustedQuantity = adjustedQuantityState,
            adjustmentReason = adjustmentReasonState,
            description = descriptionState,
            unit = unitState,
            reorderPoint = reorderPointState,
            supplierName = supplierNameState,
            buyingPrice = buyingPriceState,
            price = priceState,
            wholesalePrice = wholesalePriceState,
            resellerPrice = resellerPriceState,
            pendingEditMode = pendingEditModeState,
            showPinDialog = showPinDialogState,
            context = this
        )
    }
}

/**
 * The sheet itself: sized from the surrounding constraints ([context]) and shown as a modal bottom
 * sheet around [InventoryItemDetailsSheetContent], which reads and writes the passed states.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SheetContent(
    onDismiss: () -> Unit,
    item: InventoryDomain,
    onUpdateItem: (InventoryDomain, UpdateType, String?, Boolean, ByteArray?) -> Unit,
    toggleDeleteDialog: (Boolean) -> Unit,
    categoryLabelsById: Map<String, String>,
    expenseCategoryOptions: List<Pair<String, String>>,
    businessType: BusinessType,
    categoryName: String?,
    productScreenModel: ProductScreenModel,
    onItemRefreshed: (InventoryDomain) -> Unit,
    stockUnit: ProductSellingUnitDomain?,
    sellingUnits: List<ProductSellingUnitDomain>,
    stockUnitId: MutableState<String?>,
    canSelfApproveNegativeAdjustments: Boolean,
    canEditDiscountPolicy: Boolean,
    discountEnabled: MutableState<Boolean>,
    discountType: MutableState<DiscountType>,
    minimumPrice: MutableState<String>,
    allowNegotiation: MutableState<Boolean>,
    existingDiscountPolicy: DiscountPolicy,
    unitPrices: MutableState<Map<String, String>>,
    canRestock: Boolean,
    canAdjustStock: Boolean,
    canAdjustPrice: Boolean,
    canFullEdit: Boolean,
    canDelete: Boolean,
    editMode: MutableState<EditMode>,
    restockQuantity: MutableState<String>,
    restockLotNumber: MutableState<String>,
    restockExpiresAt: MutableState<String>,
    adjustedQuantity: MutableState<String>,
    adjustmentReason: MutableState<String>,
    description: MutableState<String>,
    unit: MutableState<String>,
    reorderPoint: MutableState<String>,
    supplierName: MutableState<String>,
    buyingPrice: MutableState<String>,
    price: MutableState<String>,
    wholesalePrice: MutableState<String>,
    resellerPrice: MutableState<String>,
    pendingEditMode: MutableState<EditMode?>,
    showPinDialog: MutableState<Boolean>,
    context: BoxWithConstraintsScope
) {
    // These are breakpoints on the available width. At 840 dp or more the sheet takes 60% of it,
    // from 600 dp it takes 75%, and below that the full width. For example, 700 dp counts as a
    // tablet and gives a 525 dp sheet.
    val isLargeScreen = context.maxWidth >= 840.dp
    val isTablet = context.maxWidth >= 600.dp
    val sheetFraction = when {
        isLargeScreen -> 0.60f
        isTablet -> 0.75f
        else -> 1.0f
    }
    // A dismiss request from the sheet only calls onDismiss. This code keeps no open flag of its
    // own, so the caller decides whether the sheet stays shown.
    ModalBottomSheet(
        onDismissRequest = { onDismiss() },
        modifier = Modifier.fillMaxWidth(sheetFraction),
        containerColor = MaterialTheme.colorScheme.surface
    ) {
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
            selectedStockUnitId = stockUnitId,
            canSelfApproveNegativeAdjustments = canSelfApproveNegativeAdjustments,
            canEditDiscountPolicy = canEditDiscountPolicy,
            discountEnabled = discountEnabled,
            discountType = discountType,
            minimumPrice = minimumPrice,
            allowNegotiation = allowNegotiation,
            existingDiscountPolicy = existingDiscountPolicy,
            unitPrices = unitPrices,
            canRestock = canRestock,
            canAdjustStock = canAdjustStock,
            canAdjustPrice = canAdjustPrice,
            canFullEdit = canFullEdit,
            canDelete = canDelete,
            editMode = editMode,
            restockQuantity = restockQuantity,
            restockLotNumber = restockLotNumber,
            restockExpiresAt = restockExpiresAt,
            adjustedQuantity = adjustedQuantity,
            adjustmentReason = adjustmentReason,
            description = description,
            unit = unit,
            reorderPoint = reorderPoint,
            supplierName = supplierName,
            buyingPrice = buyingPrice,
            price = price,
            wholesalePrice = wholesalePrice,
            resellerPrice = resellerPrice,
            showPinDialog = showPinDialog,
            pendingEditMode = pendingEditMode
        )
    }
}

// Flattens a category tree depth-first, each parent followed by all of its descendants.
private fun flattenCategories(cats: List<FacetFlowCategoryDomain>): List<FacetFlowCategoryDomain> =
    cats.flatMap { listOf(it) + flattenCategories(it.children) }

// Getters and setters that read and write the sheet's remembered state values.
private var MutableState<EditMode>.editMode: EditMode
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.showPinDialog: Boolean
    get() = value
    set(value) { this.value = value }

/** The edit mode asked for and waiting on the PIN check; null when none is pending. */
private var MutableState<EditMode?>.pendingEditMode: EditMode?
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.name: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.price: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.description: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.unit: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.reorderPoint: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.supplierName: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.restockQuantity: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.restockLotNumber: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.restockExpiresAt: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.adjustedQuantity: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.adjustmentReason: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.stockUnitId: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<Map<String, String>>.unitPrices: Map<String, String>
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.buyingPrice: String
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.discountEnabled: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<DiscountType>.discountType: DiscountType
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.minimumPrice: String
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.allowNegotiation: Boolean
    get() = value
    set(value) { this.value = value }

/**
 * Function versions of the accessors for the wholesale and reseller fields, used by the price
 * section and savePrices.
 */
private fun getWholesalePrice(wholesalePrice: MutableState<String>): String =
    wholesalePrice.value

private fun setWholesalePrice(
    wholesalePrice: MutableState<String>,
    value: String
) {
    wholesalePrice.value = value
}

private fun getResellerPrice(resellerPrice: MutableState<String>): String =
    resellerPrice.value

private fun setResellerPrice(
    resellerPrice: MutableState<String>,
    value: String
) {
    resellerPrice.value = value
}

private fun getPackSize(packSize: MutableState<String>): String = packSize.value

private fun setPackSize(
    packSize: MutableState<String>,
    value: String
) {
    packSize.value = value
}

private fun getHasError(hasError: MutableState<Boolean>): Boolean = hasError.value

private fun setHasError(
    hasError: MutableState<Boolean>,
    value: Boolean
) {
    hasError.value = value
}

private fun getSelectedBomMaterial(
    selectedBomMaterial: MutableState<RawMaterialDomain?>
): RawMaterialDomain? = selectedBomMaterial.value

private fun setSelectedBomMaterial(
    selectedBomMaterial: MutableState<RawMaterialDomain?>,
    value: RawMaterialDomain?
) {
    selectedBomMaterial.value = value
}

private fun getBomQuantity(bomQuantity: MutableState<String>): String =
    bomQuantity.value

private fun setBomQuantity(
    bomQuantity: MutableState<String>,
    value: String
) {
    bomQuantity.value = value
}

private fun getExpandedBomMaterial(
    expandedBomMaterial: MutableState<Boolean>
): Boolean = expandedBomMaterial.value

private fun setExpandedBomMaterial(
    expandedBomMaterial: MutableState<Boolean>,
    value: Boolean
) {
    expandedBomMaterial.value = value
}

private fun getUserState(userState: State<UserUiState>): UserUiState = userState.value

private fun onPinVerified(
    onNavigateToFullEdit: (() -> Unit)?,
    pendingEditMode: MutableState<EditMode?>,
    editMode: MutableState<EditMode>,
    showPinDialog: MutableState<Boolean>,
    hasError: MutableState<Boolean>,
    isVerified: Boolean
) {
    if (isVerified) {
        if (pendingEditMode.pendingEditMode == EditMode.FULL_EDIT && onNavigateToFullEdit != null) {
            onNavigateToFullEdit()
        } else {
            editMode.editMode = pendingEditMode.pendingEditMode!!
        }
        showPinDialog.showPinDialog = false
        pendingEditMode.pendingEditMode = null
    } else {
        setHasError(hasError, true)
    }
}

/**
 * Adapts the expense sheet's two-argument update to the five-argument callback. It always passes
 * no reason, no approval and no byte array.
 */
private fun updateItemCallback(
    onUpdateItem: (InventoryDomain, UpdateType, String?, Boolean, ByteArray?) -> Unit,
    updatedItem: InventoryDomain,
    type: UpdateType
) {
    onUpdateItem(updatedItem, type, null, false, null)
}

private fun onStockAlertsMuted(
    productScreenModel: ProductScreenModel,
    item: InventoryDomain,
    onItemRefreshed: (InventoryDomain) -> Unit,
    muted: Boolean
) {
    // item is cast to ProductDomain without a check. The only caller sits inside the branch where
    // item is a product.
    productScreenModel.onAction(
        ProductAction.SetStockAlertsMuted(
            productId = (item as ProductDomain).id,
            productName = item.name,
            muted = muted
        )
    )
    // The local copy with the new flag is passed up at once, so the toggle shows the change
    // without waiting for the model to reload the product.
    onItemRefreshed(item.copy(stockAlertsMuted = muted))
}

private fun onRestockQuantityChanged(
    restockQuantity: MutableState<String>,
    value: String
) {
    restockQuantity.restockQuantity = value
}

/**
 * Adds the entered restock amount to the item's stock. Nothing happens, and the inputs stay as
 * typed, when the amount is missing, unparsable, zero or negative. Products go through the product
 * model with a reason, lot number and expiry, and the sheet then closes. Raw materials go through
 * onUpdateItem, which receives no reason, lot or expiry.
 */
private fun restockConfirm(
    item: InventoryDomain,
    stockUnit: ProductSellingUnitDomain?,
    screenScope: ColumnScope,
    productScreenModel: ProductScreenModel,
    onDismiss: () -> Unit,
    onUpdateItem: (InventoryDomain, UpdateType, String?, Boolean, ByteArray?) -> Unit,
    restockQuantity: MutableState<String>,
    restockExpiresAt: MutableState<String>,
    restockLotNumber: MutableState<String>,
    editMode: MutableState<EditMode>
) {
    // parseStockInput is told whether the item is a product. A null result becomes 0.0, which the
    // check below rejects.
    val enteredQty = parseStockInput(restockQuantity.restockQuantity, item is ProductDomain) ?: 0.0
    // The stock is changed by the entered value after it passes through stockInBaseUnits with the
    // chosen unit, not by the raw entry.
    val qty = stockInBaseUnits(enteredQty, stockUnit)
    if (qty > 0.0) {
        // A blank or malformed date leaves the expiry unset.
        val parsedExpiry = screenScope.runCatching {
            Instant.parse("${restockExpiresAt.restockExpiresAt}T00:00:00Z")
        }.getOrNull()
        // A product's new stock passes through Quantity.round, while a raw material's sum is
        // stored as it is. Expenses never get here, because the content sends them to the expense
        // sheet first, so the else branch is not reached from this screen.
        val updatedItem = when (item) {
            is ProductDomain -> item.copy(
                currentStock = Quantity.round(item.currentStock + qty),
                lastUpdated = OraClock.now()
            )

            is RawMaterialDomain -> item.copy(
                quantity = item.quantity + qty,
                lastUpdated = OraClock.now()
            )
            else -> throw NoWhenBranchMatchedException()
        }
        if (updatedItem is ProductDomain) {
            val baseUnitLabel = updatedItem.unit
            // The reason uses the amount as entered, before conversion, together with the chosen
            // unit and the product's own unit label.
            val reason = restockReason(
                entered = enteredQty,
                unit = stockUnit,
                baseUnit = baseUnitLabel
            )
            // A blank lot number is sent as null. The expiry is null when the date text, completed
            // with midnight UTC, does not parse.
            productScreenModel.onAction(
                ProductAction.UpdateInventoryItem(
                    item = updatedItem,
                    updateType = UpdateType.QUANTITY_ADDED,
                    reason = reason,
                    lotNumber = restockLotNumber.restockLotNumber.takeIf { it.isNotBlank() },
                    expiresAt = parsedExpiry
                )
            )
            // Only products close the sheet. For raw materials the sheet stays open and returns to
            // the read-only view.
            onDismiss()
        } else {
            onUpdateItem(updatedItem, UpdateType.QUANTITY_ADDED, null, false, null)
        }
        // The mode and the inputs are reset after either path, including after onDismiss has been
        // called.
        editMode.editMode = EditMode.NONE
        restockQuantity.restockQuantity = ""
        restockLotNumber.restockLotNumber = ""
        restockExpiresAt.restockExpiresAt = ""
    }
}

private fun onRestockLotNumberChanged(
    restockLotNumber: MutableState<String>,
    value: String
) {
    restockLotNumber.restockLotNumber = value
}

private fun onRestockExpiresAtChanged(
    restockExpiresAt: MutableState<String>,
    value: String
) {
    restockExpiresAt.restockExpiresAt = value
}

private fun onStockUnitIdChanged(
    stockUnitId: MutableState<String?>,
    value: String?
) {
    stockUnitId.stockUnitId = value
}

private fun onAdjustedQuantityChanged(
    adjustedQuantity: MutableState<String>,
    value: String
) {
    adjustedQuantity.adjustedQuantity = value
}

private fun onAdjustmentReasonChanged(
    adjustmentReason: MutableState<String>,
    value: String
) {
    adjustmentReason.adjustmentReason = value
}

/**
 * Sets the stock to a new absolute count: the converted entry replaces the current quantity rather
 * than being added to it. The update goes ahead only when the entry parses, the count is zero or
 * more, it differs from the current stock, and the reason is not blank. Otherwise nothing changes
 * and the form stays open.
 */
private fun confirmAdjustment(
    item: InventoryDomain,
    canSelfApproveNegativeAdjustments: Boolean,
    onUpdateItem: (InventoryDomain, UpdateType, String?, Boolean, ByteArray?) -> Unit,
    adjustedQuantityState: MutableState<String>,
    stockUnit: ProductSellingUnitDomain?,
    adjustmentReasonState: MutableState<String>,
    editModeState: MutableState<EditMode>
) {
    // Convert the count entered in the chosen stock unit into base stock units.
    val enteredStep = parseStockInput(adjustedQuantityState.adjustedQuantity, item is ProductDomain)
    // Null when the entry does not parse, which fails the guard below.
    val newQuantity = enteredStep?.let { stockInBaseUnits(it, stockUnit) }
    // Add the entered count to the reason when one can be built.
    val reason = enteredStep?.let {
        adjustmentReasonWithCount(adjustmentReasonState.adjustmentReason.trim(), it, stockUnit)
    } ?: adjustmentReasonState.adjustmentReason.trim()
    // Expenses never reach this point from the sheet, so only the two stock-holding types are
    // expected here.
    val currentQuantity = when (item) {
        is ProductDomain -> item.currentStock
        is RawMaterialDomain -> item.quantity
        else -> throw NoWhenBranchMatchedException()
    }
    // The comparison with the current stock is exact on doubles. A count that converts to the same
    // value as the stock is treated as no change, and nothing is sent.
    if (newQuantity != null && newQuantity >= 0 && newQuantity != currentQuantity && reason.isNotBlank()) {
        val updatedItem = when (item) {
            is ProductDomain -> item.copy(currentStock = newQuantity, lastUpdated = OraClock.now())
            is RawMaterialDomain -> item.copy(quantity = newQuantity, lastUpdated = OraClock.now())
            else -> throw NoWhenBranchMatchedException()
        }
        // Reducing stock needs approval unless the user may self-approve
        // negative adjustments.
        val requiresApproval = newQuantity < currentQuantity && !canSelfApproveNegativeAdjustments
        // For example, with stock at 20, a new count of 15 is a reduction and is sent with
        // approval required unless the role is owner. A count of 25 never needs approval.
        onUpdateItem(updatedItem, UpdateType.QUANTITY_UPDATED, reason, requiresApproval, null)
        // The mode and inputs are reset only after the update has been sent.
        editModeState.editMode = EditMode.NONE
        adjustedQuantityState.adjustedQuantity = ""
        adjustmentReasonState.adjustmentReason = ""
    }
}

private fun selectStockUnit(stockUnitIdState: MutableState<String?>, id: String?) {

    stockUnitIdState.stockUnitId = id
}

private fun onPriceChanged(priceState: MutableState<String>, value: String) {
    priceState.price = value
}

private fun onBuyingPriceChanged(buyingPriceState: MutableState<String>, value: String) {
    buyingPriceState.buyingPrice = value
}

private fun onWholesalePriceChanged(wholesalePriceState: MutableState<String>, value: String) {
    setWholesalePrice(wholesalePriceState, value)
}

private fun onResellerPriceChanged(resellerPriceState: MutableState<String>, value: String) {
    setResellerPrice(resellerPriceState, value)
}

private fun onDiscountEnabledChanged(discountEnabledState: MutableState<Boolean>, value: Boolean) {
    discountEnabledState.discountEnabled = value
}

private fun onDiscountTypeChanged(discountTypeState: MutableState<DiscountType>, type: DiscountType) {
    discountTypeState.discountType = type
}

private fun onMinimumPriceChanged(minimumPriceState: MutableState<String>, value: String) {
    minimumPriceState.minimumPrice = value
}

private fun onAllowNegotiationChanged(allowNegotiationState: MutableState<Boolean>, value: Boolean) {
    allowNegotiationState.allowNegotiation = value
}

/**
 * Saves the price section. The selling price must parse to more than zero, otherwise nothing is
 * saved and the section stays open. A blank or unparsable buying price keeps the stored one, while
 * blank wholesale and reseller fields become null. Selling-unit price changes and, for variant
 * parents, a bulk variant price update are sent along with the item update.
 */
@OptIn(ExperimentalUuidApi::class)
private fun savePrices(
    canEditDiscountPolicy: Boolean,
    item: InventoryDomain,
    existingDiscountPolicy: DiscountPolicy,
    sellingUnits: List<ProductSellingUnitDomain>,
    productScreenModel: ProductScreenModel,
    onUpdateItem: (InventoryDomain, UpdateType, String?, Boolean, ByteArray?) -> Unit,
    priceState: MutableState<String>,
    buyingPriceState: MutableState<String>,
    wholesalePriceState: MutableState<String>,
    resellerPriceState: MutableState<String>,
    discountEnabledState: MutableState<Boolean>,
    minimumPriceState: MutableState<String>,
    discountTypeState: MutableState<DiscountType>,
    allowNegotiationState: MutableState<Boolean>,
    unitPricesState: MutableState<Map<String, String>>,
    editModeState: MutableState<EditMode>
) {
    // An unparsable price becomes 0.0 and so fails the positive check below.
    val newPrice = priceState.price.toDoubleOrNull() ?: 0.0
    val newBuyingPrice = buyingPriceState.buyingPrice.toDoubleOrNull()
    val newWholesalePrice = getWholesalePrice(wholesalePriceState).toDoubleOrNull()
    val newResellerPrice = getResellerPrice(resellerPriceState).toDoubleOrNull()
    // Discount policy changes only apply when the user may edit it.
    val discountPolicy = if (canEditDiscountPolicy && discountEnabledState.discountEnabled) {
        // The floor is the cost: the newly entered buying price if any,
        // otherwise the existing one.
        val buyingPriceFloor = newBuyingPrice ?: (item as ProductDomain).buyingPrice
        // With a buying price of 40, a typed minimum of 35 is raised to 40, a minimum of 55 stays
        // 55, and a blank minimum becomes 40.
        val proposedMin = minimumPriceState.minimumPrice.toDoubleOrNull() ?: buyingPriceFloor
        // An existing discount id is kept, and a blank one gets a new random UUID. The casts to
        // ProductDomain hold because canEditDiscountPolicy is only true for products. Negotiation
        // is stored as allowed only for the FLEXIBLE type with the toggle on, and any other type
        // stores false whatever the toggle shows.
        existingDiscountPolicy.copy(
            discountId = existingDiscountPolicy
                .discountId
                .ifBlank { Uuid.random().toString() },
            businessId = (item as ProductDomain).businessId,
            productId = (item).id,
            type = discountTypeState.discountType,
            // The effective minimum can never sit below the cost price.
            minimumAllowedPrice = maxOf(proposedMin, buyingPriceFloor),
            allowNegotiation = discountTypeState.discountType ==
                    DiscountType.FLEXIBLE && allowNegotiationState.allowNegotiation
        )
    } else {
        // With the panel off, an editable policy is replaced by a default one, which clears it. A
        // policy the user may not edit is left as it was, and it is also not copied onto the item
        // below.
        if (canEditDiscountPolicy)
            DiscountPolicy() // Cleared
        else
            existingDiscountPolicy // Not editable, keep existing
    }

    if (newPrice > 0) {
        // An expense amount is stored as a Float, so the Double price is narrowed. The buying
        // price falls back to the stored one, as it does in the variant bulk update below.
        val updatedItem = when (item) {
            is ProductDomain -> item.copy(
                buyingPrice = newBuyingPrice ?: item.buyingPrice,
                sellingPrice = newPrice,
                resellerPrice = newResellerPrice,
                wholesalePrice = newWholesalePrice,
                lastUpdated = OraClock.now()
            ).let {
                if (canEditDiscountPolicy)
                    it.copy(discountPolicy = discountPolicy) else it
            }
            is RawMaterialDomain -> item.copy(
                cost = newPrice,
                lastUpdated = OraClock.now()
            )
            is ExpenseDomain -> item.copy(
                amount = newPrice.toFloat(),
                lastUpdated = OraClock.now()
            )
        }
        // Save changed selling-unit prices.
        val unitChanges = sellingUnits.unitPriceChanges(unitPricesState.unitPrices, OraClock.now())
        // The changes are computed from the current units, the typed unit prices and the current
        // time. A result is sent only when it is not empty, and it is sent before the item update.
        // Items without selling units have an empty unit list.
        if (unitChanges.isNotEmpty()) {
            productScreenModel.onAction(ProductAction.SaveSellingUnits(unitChanges, item.name))
        }
        onUpdateItem(
            updatedItem, UpdateType.PRICE_UPDATED,
            if (item is ProductDomain && updatedItem is ProductDomain) {
                // For products, the reason joins the item summary and the unit summary with " + "
                // and drops whichever is null. If both are null, the reason is null. Non-products
                // always send a null reason.
                listOfNotNull(
                    buildProductUpdateSummary(item, updatedItem),
                    sellingUnitChangeSummary(unitChanges, sellingUnits, item.unit),
                ).joinToString(" + ").ifEmpty { null }
            } else null, false, null
        )
        // Bulk update variant prices if this is a product with variants
        val productItem = item
        // Variant parents also push the new buying and selling prices to all their variants in one
        // action.
        if (productItem is ProductDomain && productItem.hasVariants) {
            productScreenModel.onAction(
                ProductAction.BulkUpdateVariantPrices(
                    parentProductId = productItem.id,
                    businessId = productItem.businessId,
                    buyingPrice = newBuyingPrice ?: productItem.buyingPrice,
                    sellingPrice = newPrice
                )
            )
        }

        // The section closes only after a successful save. The typed price fields keep their
        // values afterwards.
        editModeState.editMode = EditMode.NONE
    }
}

/**
 * Builds a new map with this unit's entry added or replaced, and stores it as the state's new
 * value.
 */
private fun onUnitPriceChanged(unitPricesState: MutableState<Map<String, String>>, id: String, value: String) {
    unitPricesState.unitPrices = unitPricesState.unitPrices + (id to value)
}

// This part of the sheet content picks the expense layout or the item layout,
// and in the item layout shows the section for the current edit mode.
@Composable
private fun ColumnScope.InventoryItemDetailsSheetContent(
    item: InventoryDomain,
    onDismiss: () -> Unit,
    onUpdateItem: (InventoryDomain, UpdateType, String?, Boolean, ByteArray?) -> Unit,
    toggleDeleteDialog: (Boolean) -> Unit,
    isLargeScreen: Boolean,
    isTablet: Boolean,
    categoryLabelsById: Map<String, String>,
    expenseCategoryOptions: List<Pair<String, String>>,
    businessType: BusinessType,
    categoryName: String?,
    productScreenModel: ProductScreenModel,
    onItemRefreshed: (InventoryDomain) -> Unit,
    stockUnit: ProductSellingUnitDomain?,
    sellingUnits: List<ProductSellingUnitDomain>,
    selectedStockUnitId: MutableState<String?>,
    canSelfApproveNegativeAdjustments: Boolean,
    canEditDiscountPolicy: Boolean,
    discountEnabled: MutableState<Boolean>,
    discountType: MutableState<DiscountType>,
    minimumPrice: MutableState<String>,
    allowNegotiation: MutableState<Boolean>,
    existingDiscountPolicy: DiscountPolicy,
    unitPrices: MutableState<Map<String, String>>,
    canRestock: Boolean,
    canAdjustStock: Boolean,
    canAdjustPrice: Boolean,
    canFullEdit: Boolean,
    canDelete: Boolean,
    editMode: MutableState<EditMode>,
    restockQuantity: MutableState<String>,
    restockLotNumber: MutableState<String>,
    restockExpiresAt: MutableState<String>,
    adjustedQuantity: MutableState<String>,
    adjustmentReason: MutableState<String>,
    description: MutableState<String>,
    unit: MutableState<String>,
    reorderPoint: MutableState<String>,
    supplierName: MutableState<String>,
    buyingPrice: MutableState<String>,
    price: MutableState<String>,
    wholesalePrice: MutableState<String>,
    resellerPrice: MutableState<String>,
    showPinDialog: MutableState<Boolean>,
    pendingEditMode: MutableState<EditMode?>
) {
    // Expenses get their own detail sheet and never reach the stock and price sections below.
    // Their updates reach onUpdateItem through updateItemCallback, and their delete opens the
    // shared delete dialog.
    if (item is ExpenseDomain) {
        com.garmenix.project.ui.screens.composables.expense.bottomsheet.SimpleExpenseDetailsSheet(
            expense = item,
            onDismiss = onDismiss,
            onUpdateExpense = { updatedExpense, updateType ->
                updateItemCallback(onUpdateItem, updatedExpense, updateType)
            },
            onDeleteExpense = { toggleDeleteDialog(true) },
            isLargeScreen = isLargeScreen,
            isTablet = isTablet,
            categoryLabelsById = categoryLabelsById,
            expenseCategoryOptions = expenseCategoryOptions
        )
        return
    }

    // The content scrolls inside the sheet, and tablets get wider side padding, 24 dp instead of
    // 16 dp. The header's back action leaves any edit mode and clears the restock and adjustment
    // inputs, but not the price inputs.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isTablet) 24.dp else 16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // Header
        ItemDetailsHeader(
            item = item,
            editMode = editMode.editMode,
            onClose = onDismiss,
            onBackFromEdit = {
                editMode.editMode = EditMode.NONE
                restockQuantity.restockQuantity = ""
                restockLotNumber.restockLotNumber = ""
                restockExpiresAt.restockExpiresAt = ""
                adjustedQuantity.adjustedQuantity = ""
                adjustmentReason.adjustmentReason = ""
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Stats Card
        ItemStatsCard(item = item, isLargeScreen = isLargeScreen)

        Spacer(modifier = Modifier.height(16.dp))

        // Content based on edit mode
        when (editMode.editMode) {
            // The read-only mode shows the details and, for stocked products, the mute toggle. A
            // FULL_EDIT mode falls to the empty else branch below and shows no section.
            EditMode.NONE -> {
                // Variant parents get a note here, because savePrices sends their price changes on
                // to every variant.
                if (item is ProductDomain && item.hasVariants) {
                    Text(
                        text = "Variant product: price changes can be applied to all variants.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                }
                // Read-only view
                ReadOnlyItemDetails(
                    item = item,
                    description = description.description,
                    unit = unit.unit,
                    reorderPoint = reorderPoint.reorderPoint,
                    supplierName = supplierName.supplierName,
                    businessType = businessType,
                    categoryName = categoryName
                )
                // Services and products flagged as expenses hold no stock, so they get no
                // stock-alert toggle.
                if (item is ProductDomain && !item.isService && !item.isExpense) {
                    Spacer(modifier = Modifier.height(12.dp))
                    // Muting goes straight to the model and refreshes the item locally. It needs
                    // no PIN and no edit mode.
                    StockAlertsMuteSection(
                        muted = item.stockAlertsMuted,
                        onMutedChange = { muted ->
                            onStockAlertsMuted(
                                productScreenModel = productScreenModel,
                                item = item,
                                onItemRefreshed = onItemRefreshed,
                                muted = muted
                            )
                        }
                    )
                }
            }
            // The restock and adjustment sections share one stock-unit selection, so a unit picked
            // in one is still selected in the other.
            EditMode.RESTOCK -> {
                // Restock section
                RestockSection(
                    item = item,
                    restockQuantity = restockQuantity.restockQuantity,
                    onRestockQuantityChange = { onRestockQuantityChanged(restockQuantity, it) },
                    buyingPrice = buyingPrice.buyingPrice,
                    onApply = {
                        restockConfirm(
                            item = item,
                            stockUnit = stockUnit,
                            screenScope = this,
                            productScreenModel = productScreenModel,
                            onDismiss = onDismiss,
                            onUpdateItem = onUpdateItem,
                            restockQuantity = restockQuantity,
                            restockExpiresAt = restockExpiresAt,
                            restockLotNumber = restockLotNumber,
                            editMode = editMode
                        )
                    },
                    onCancel = {
                        editMode.editMode = EditMode.NONE
                        restockQuantity.restockQuantity = ""
                        restockLotNumber.restockLotNumber = ""
                        restockExpiresAt.restockExpiresAt = ""
                    },
                    businessType = businessType,
                    lotNumber = restockLotNumber.restockLotNumber,
                    onLotNumberChange = { onRestockLotNumberChanged(restockLotNumber, it) },
                    expiresAt = restockExpiresAt.restockExpiresAt,
                    onExpiresAtChange = { onRestockExpiresAtChanged(restockExpiresAt, it) },
                    sellingUnits = sellingUnits,
                    selectedUnit = stockUnit,
                    onSelectUnit = { onStockUnitIdChanged(selectedStockUnitId, it) }
                )
            }
            // The owner flag goes both to the section, as canApproveLargeNegativeAdjustment, and
            // to confirmAdjustment, which uses it to decide whether a reduction needs approval.
            EditMode.ADJUST_STOCK -> {
                // Stock adjustment section
                StockAdjustmentSection(
                    item = item,
                    adjustedQuantity = adjustedQuantity.adjustedQuantity,
                    onAdjustedQuantityChange = { onAdjustedQuantityChanged(adjustedQuantity, it) },
                    adjustmentReason = adjustmentReason.adjustmentReason,
                    onAdjustmentReasonChange = { onAdjustmentReasonChanged(adjustmentReason, it) },
                    canApproveLargeNegativeAdjustment = canSelfApproveNegativeAdjustments,
                    onApply = {
                        confirmAdjustment(
                            item = item,
                            canSelfApproveNegativeAdjustments = canSelfApproveNegativeAdjustments,
                            onUpdateItem = onUpdateItem,
                            adjustedQuantityState = adjustedQuantity,
                            stockUnit = stockUnit,
                            adjustmentReasonState = adjustmentReason,
                            editModeState = editMode
                        )
                    },
                    onCancel = {
                        editMode.editMode = EditMode.NONE
                        adjustedQuantity.adjustedQuantity = ""
                        adjustmentReason.adjustmentReason = ""
                    },
                    sellingUnits = sellingUnits,
                    selectedUnit = stockUnit,
                    onSelectUnit = { onStockUnitIdChanged(selectedStockUnitId, it) }
                )
            }
            // Cancel only leaves the mode. The typed prices, discount settings and unit prices
            // stay, and the section shows them again the next time it opens.
            EditMode.ADJUST_PRICE -> {
                // Price adjustment section
                PriceAdjustmentSection(
                    item = item,
                    price = price.price,
                    onPriceChange = { onPriceChanged(price, it) },
                    buyingPrice = buyingPrice.buyingPrice,
                    onBuyingPriceChange = { onBuyingPriceChanged(buyingPrice, it) },
                    wholesalePrice = getWholesalePrice(wholesalePrice),
                    onWholesalePriceChange = { onWholesalePriceChanged(wholesalePrice, it) },
                    resellerPrice = getResellerPrice(resellerPrice),
                    onResellerPriceChange = { onResellerPriceChanged(resellerPrice, it) },
                    showDiscountPolicy = canEditDiscountPolicy,
                    discountEnabled = discountEnabled.discountEnabled,
                    onDiscountEnabledChange = { onDiscountEnabledChanged(discountEnabled, it) },
                    discountType = discountType.discountType,
                    onDiscountTypeChange = { onDiscountTypeChanged(discountType, it) },
                    minimumPrice = minimumPrice.minimumPrice,
                    onMinimumPriceChange = { onMinimumPriceChanged(minimumPrice, it) },
                    allowNegotiation = allowNegotiation.allowNegotiation,
                    onAllowNegotiationChange = { onAllowNegotiationChanged(allowNegotiation, it) },
                    onApply = {
                        savePrices(
                            canEditDiscountPolicy = canEditDiscountPolicy,
                            item = item,
                            existingDiscountPolicy = existingDiscountPolicy,
                            sellingUnits = sellingUnits,
                            productScreenModel = productScreenModel,
                            onUpdateItem = onUpdateItem,
                            priceState = price,
                            buyingPriceState = buyingPrice,
                            wholesalePriceState = wholesalePrice,
                            resellerPriceState = resellerPrice,
                            discountEnabledState = discountEnabled,
                            minimumPriceState = minimumPrice,
                            discountTypeState = discountType,
                            allowNegotiationState = allowNegotiation,
                            unitPricesState = unitPrices,
                            editModeState = editMode
                        )
                    },
                    onCancel = { editMode.editMode = EditMode.NONE },
                    sellingUnits = sellingUnits,
                    unitPrices = unitPrices.unitPrices,
                    onUnitPriceChange = { unitId, value -> onUnitPriceChanged(unitPrices, unitId, value) }
                )
            }
            else -> {}
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Action Buttons (only show when in NONE mode)
        if (editMode.editMode == EditMode.NONE) {
            // The buttons appear only in the read-only mode. Each edit button records the wanted
            // mode and opens the PIN dialog, and the mode becomes current only after verification.
            // Delete skips the PIN and opens the confirmation dialog directly.
            ActionButtonsSection(
                item = item,
                onRestock = { pendingEditMode.pendingEditMode = EditMode.RESTOCK; showPinDialog.showPinDialog = true },
                onAdjustStock = { pendingEditMode.pendingEditMode = EditMode.ADJUST_STOCK; showPinDialog.showPinDialog = true },
                onAdjustPrice = { pendingEditMode.pendingEditMode = EditMode.ADJUST_PRICE; showPinDialog.showPinDialog = true },
                onFullEdit = { pendingEditMode.pendingEditMode = EditMode.FULL_EDIT; showPinDialog.showPinDialog = true },
                onDelete = { toggleDeleteDialog(true) },
                isLargeScreen = isLargeScreen,
                canRestock = canRestock,
                canAdjustStock = canAdjustStock,
                canAdjustPrice = canAdjustPrice,
                canFullEdit = canFullEdit,
                canDelete = canDelete
            )
        }

        Spacer(modifier = Modifier.height(32.dp))
    }
}
