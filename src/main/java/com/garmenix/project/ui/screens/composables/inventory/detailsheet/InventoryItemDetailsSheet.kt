package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.models.EditMode
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.user.UserScreenModel

import kotlin.Pair

/**
 * Sheet for viewing and editing one inventory item. Fields remembered without a key keep their
 * values if a different item is passed in; only the ones keyed by item.id start over for a new
 * item.
 */
@Composable
fun InventoryItemDetailsSheet(
    item: InventoryDomain,
    onUpdateItem: (InventoryDomain, UpdateType, String, Boolean, ByteArray?) -> Unit,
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
    var editMode by remember { mutableStateOf(EditMode.NONE) }
    var showPinDialog by remember { mutableStateOf(false) }
    var pendingEditMode by remember { mutableStateOf<EditMode?>(null) }

    // Editable fields — initialized from item
    var name by remember { mutableStateOf(item.name) }
    // This when must list every InventoryDomain subtype, so a new subtype needs its own branch
    // here.
    var price by remember {
        mutableStateOf(
            when (item) {
                is ProductDomain -> item.sellingPrice.toString()
                is RawMaterialDomain -> item.cost.toString()
                is ExpenseDomain -> item.amount.toString()
            }
        )
    }
    var description by remember { mutableStateOf(if (item is ProductDomain) item.description else if (item is ExpenseDomain) item.description else "") }
    var unit by remember { mutableStateOf(if (item is RawMaterialDomain) item.unitOfMeasure else if (item is ExpenseDomain) item.unit else "") }
    // Items that are not raw materials get "0.0", so this field is never blank.
    var reorderPoint by remember { mutableStateOf(if (item is RawMaterialDomain) item.reorderPoint.toString() else "0.0") }
    var supplierName by remember { mutableStateOf(if (item is ExpenseDomain) item.supplierName ?: "" else "") }

    // Restock and adjust stock fields
    var restockQuantity by remember { mutableStateOf("") }
    var restockLotNumber by remember { mutableStateOf("") }
    var restockExpiresAt by remember { mutableStateOf("") }
    var adjustedQuantity by remember { mutableStateOf("") }
    var adjustmentReason by remember { mutableStateOf("") }

    // Id of the selling unit chosen for stock display; reset when the item changes.
    var stockUnitId by remember(item.id) { mutableStateOf<String?>(null) }

    // Runs once per item id, and only products start observing their selling units.
    LaunchedEffect(item.id) {
        if (item is ProductDomain) {
            productScreenModel.onAction(ProductAction.ObserveSellingUnits(item.id))
        }
    }

    // Services and products with variants never show selling units. The id check drops units still
    // held for a product observed earlier.
    val sellingUnits = when {
        item !is ProductDomain -> emptyList()
        item.isService || item.hasVariants -> emptyList()
        productState.sellingUnitsProductId == item.id -> productState.sellingUnits
        else -> emptyList()
    }
    // Null until a unit is picked, and also when the picked id is not in the current list.
    val stockUnit = sellingUnits.firstOrNull { it.id == stockUnitId }
    // Keyed on sellingUnits as well, so any change to the unit list rebuilds the inputs and drops
    // typed unit prices.
    var unitPrices by remember(item.id, sellingUnits) {
        mutableStateOf(unitPriceInputs(sellingUnits))
    }

    // Product cost price (merchant's purchase cost). price field above is the SELLING price.
    var buyingPrice by remember {
        mutableStateOf(if (item is ProductDomain) item.buyingPrice.toString() else "")
    }

    // Discount policy is editable only for products that are not variant children.
    // The panel starts enabled when the item already has a non-default policy.
    val canEditDiscountPolicy = item is ProductDomain && item.variantParentId == null
    // Non-products use the default policy, so the discount fields below start from its values.
    val existingDiscountPolicy = if (item is ProductDomain) item.discountPolicy else DiscountPolicy()
    var discountEnabled by remember(item.id) {
        // A policy equal to DiscountPolicy() counts as having no discount, so the panel starts
        // off.
        mutableStateOf(canEditDiscountPolicy && existingDiscountPolicy != DiscountPolicy())
    }
    var discountType by remember(item.id) { mutableStateOf(existingDiscountPolicy.type) }
    var minimumPrice by remember(item.id) {
        mutableStateOf(existingDiscountPolicy.minimumAllowedPrice?.toString() ?: "")
    }
    var allowNegotiation by remember(item.id) { mutableStateOf(existingDiscountPolicy.allowNegotiation) }

    // Wholesale, reseller and pack-size fields (products only).
    var wholesalePrice by remember {
        mutableStateOf(if (item is ProductDomain) item.wholesalePrice?.toString() ?: "" else "")
    }
    var resellerPrice by remember {
        mutableStateOf(if (item is ProductDomain) item.resellerPrice?.toString() ?: "" else "")
    }
    var packSize by remember {
        mutableStateOf(if (item is ProductDomain) item.packSize?.toString() ?: "" else "")
    }
    var hasError by remember { mutableStateOf(false) }

    // BOM editor inputs
    var selectedBomMaterial by remember { mutableStateOf<RawMaterialDomain?>(null) }
    var bomQuantity by remember { mutableStateOf("1.0") }
    var expandedBomMaterial by remember { mutableStateOf(false) }

    // Resolve category name for display (only for products)
    val allFacetFlowCategories = facetFlowState.allFacetFlowCategories
    val facetFlows = facetFlowState.facetFlows
    // Flattens each flow's category tree at every depth. Duplicate ids keep the first copy, so
    // entries in allFacetFlowCategories win over nested ones. If no category matches, the id is
    // tried as a flow id and the flow's name is used.
    val categoryName = remember(item, allFacetFlowCategories, facetFlows) {
        if (item !is ProductDomain || item.categoryId == null) null
        else {
            // Match against flat categories list first
            val allCats = (allFacetFlowCategories + facetFlows.flatMap { flowDomain ->
                fun flatten(categories: List<FacetFlowCategoryDomain>): List<FacetFlowCategoryDomain> {
                    return categories.flatMap { listOf(it) + flatten(it.subCategories) }
                }
                flatten(flowDomain.categories)
            }).distinctBy { category -> category.id }

            allCats.find { category -> category.id == item.categoryId }?.categoryName
                ?: facetFlows.find { flowDomain -> flowDomain.flowId == item.categoryId }?.name
        }
    }

    // Collect the product list so changes to this item are observed
    val liveProducts = productState.productItemsList.collectAsState(initial = emptyList())
    // Starts empty, so the refresh effect below finds nothing until the first list arrives.
    val productItemsList = liveProducts.value

    // ──────── Role-Based Permission Gates ────────
    val userState by userScreenModel.state.collectAsState()

    // Resolve current user's role: check roles cache first, fallback to userRole
    val resolvedUserRole = userState.rolesCache[currentUser.roleId] ?: userState.userRole

    val accessManager = remember { AccessManagerUseCase() }
    // Without a resolved role, every permission below is false.
    val canRestock = resolvedUserRole?.let { accessManager.canPerformAction(it, AccessAction.INVENTORY_RESTOCK) } ?: false
    val canAdjustStock = resolvedUserRole?.let { accessManager.canPerformAction(it, AccessAction.INVENTORY_ADJUST_STOCK) } ?: false
    val canAdjustPrice = resolvedUserRole?.let { accessManager.canPerformAction(it, AccessAction.INVENTORY_ADJUST_PRICES) } ?: false
    // Either INVENTORY_FULL_EDIT or INVENTORY_UPDATE grants full edit.
    val canFullEdit = resolvedUserRole?.let {
        accessManager.canPerformAction(it, AccessAction.INVENTORY_FULL_EDIT) ||
            accessManager.canPerformAction(it, AccessAction.INVENTORY_UPDATE)
    } ?: false
    val canDelete = resolvedUserRole?.let { accessManager.canPerformAction(it, AccessAction.INVENTORY_DELETE) } ?: false
    // Only the OWNER role qualifies. A null role gives false.
    val canSelfApproveNegativeAdjustments = resolvedUserRole?.roleName == DomainPredefinedRole.OWNER

    val bomItems = productState.bomItems

    // Load the product's BOM components into the screen model
    LaunchedEffect(bomItems) {
        // Keyed on bomItems, so every change to bomItems sends item.bom's components again.
        // Nothing is sent when the item has no BOM.
        if (item is ProductDomain) {
            item.bom?.let {
                productScreenModel.onAction(ProductAction.UpdateBomItems(it.components))
            }
        }
    }

    // Refresh the item when its category changes in the product list
    LaunchedEffect(productItemsList) {
        // Skipped while an edit is open, so the item is not swapped mid-edit. Only a change of
        // categoryId triggers a refresh; other field changes are ignored.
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
        // Shown only when there is a pending mode to enter after verification.
        PinVerificationDialog(
            onDismiss = {
                showPinDialog = false
                pendingEditMode = null
            },
            onVerified = { verified ->
                showPinDialog = false
                if (verified) {
                    // When a full-edit screen is supplied, FULL_EDIT navigates there. Without one,
                    // FULL_EDIT becomes an in-place mode.
                    if (pendingEditMode == EditMode.FULL_EDIT && onNavigateToFullEdit != null) {
                        onNavigateToFullEdit()
                    } else {
                        // Reads pendingEditMode before it is cleared just below, so this order
                        // must stay.
                        editMode = pendingEditMode ?: EditMode.NONE
                        hasError = false
                    }
                }
                pendingEditMode = null
            },
            userUiState = userState,
            onUserAction = userScreenModel::onAction,
            currentUser = currentUser,
            authState = authState
        )
    }

    // Delete confirmation dialog using OraConfirmDialog
    if (showDeleteDialog) {
        // Deletes first, then closes the dialog.
        OraConfirmDialog(
            title = "Delete Item",
            text = "Are you sure you want to delete \"${item.name}\"? This action cannot be undone.",
            confirmText = "Delete",
            onConfirm = {
                onDeleteItem(item)
                toggleDeleteDialog(false)
            },
            onDismiss = { toggleDeleteDialog(false) },
            isDestructive = true
        )
    }

    // The constraints scope is passed to SheetContent as context.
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
            stockUnitId = stockUnitId,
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
            pendingEditMode = pendingEditMode,
            showPinDialog = showPinDialog,
            context = this
        )
    }
}
