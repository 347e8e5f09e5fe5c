package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentItemType
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentStatus
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.inventory.table.ExpenseDateRangeFilter
import com.garmenix.project.ui.screens.composables.inventory.utils.computeAllCategories
import com.garmenix.project.ui.screens.composables.inventory.utils.computeAvailableExpenseCategories
import com.garmenix.project.ui.screens.composables.inventory.utils.computeCategoryLabelsById
import com.garmenix.project.ui.screens.composables.inventory.utils.computeCategoryProductCounts
import com.garmenix.project.ui.screens.composables.inventory.utils.computeCategoryRawMaterialCounts
import com.garmenix.project.ui.screens.composables.inventory.utils.computeDescendantCategoryIdsByCategory
import com.garmenix.project.ui.screens.composables.inventory.utils.computeDescendantCategoryIdsByFlow
import com.garmenix.project.ui.screens.composables.inventory.utils.computeExpenseCategoryOptions
import com.garmenix.project.ui.screens.composables.inventory.utils.filterVisibleItems
import com.garmenix.project.ui.screens.expense.ExpenseAction
import com.garmenix.project.ui.screens.expense.ExpenseEvent
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.expense.ExpenseUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowEvent
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductEvent
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialEvent
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentAction
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentUiState
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.getFactTypeForInventoryType
import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import org.koin.compose.koinInject

// Top-level inventory screen: wires the state, remembered dialog flags, derived
// lists and effects together, and hosts the dialogs, PIN gates and details sheet.
@Composable
fun InventoryContent(
    modifier: Modifier = Modifier,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    rawMaterialState: RawMaterialUiState,
    rawMaterialScreenModel: RawMaterialScreenModel,
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    stockAdjustmentState: StockAdjustmentUiState,
    stockAdjustmentScreenModel: StockAdjustmentScreenModel,
    expenseState: ExpenseUiState,
    expenseScreenModel: ExpenseScreenModel,
    userState: UserUiState,
    authState: AuthenticationUiState,
    userScreenModel: UserScreenModel,
    scope: CoroutineScope,
    hasGrowthAccess: Boolean = false,
    hasFullAccess: Boolean = false,
    initialType: InventoryType = InventoryType.PRODUCT_ITEM,
    openAddDialogOnLaunch: Boolean = false,
    openCategoryDialogOnLaunch: Boolean = false,
) {
    val navigator = LocalNavigator.currentOrThrow
    val focusManager = LocalFocusManager.current
    val preferenceRepository: PreferenceRepository = koinInject()
    val restockRequestLocalRepository: RestockRequestLocalRepository = koinInject()
    // Keyed on businessId so that switching business builds a new flow. The count stays 0 until
    // the first emission.
    val pendingRestockCount by remember(businessId) {
        restockRequestLocalRepository.observeRestockRequestsByBusinessId(businessId).map { requests ->
            requests.size
        }
    }.collectAsState(initial = 0)
    
    // Saveable, so an open dialog survives recreation. The launch flags only seed the first value.
    var showAddDialog by rememberSaveable { mutableStateOf(openAddDialogOnLaunch) }
    var showCategoryManagerDialog by rememberSaveable { mutableStateOf(openCategoryDialogOnLaunch) }
    // These markers are deliberately not saved, so after recreation no dismiss-after-save is
    // pending.
    var pendingServiceDismissAfterSave by remember { mutableStateOf(false) }
    var pendingExpenseDismissAfterSave by remember { mutableStateOf(false) }
    // Keyed on initialType, so a different initialType resets the selected tab to it.
    var selectedType by rememberSaveable(initialType) { mutableStateOf(initialType) }
    // The services screen view is recorded only while the services tab is selected.
    if (selectedType == InventoryType.SERVICE) {
        RecordScreenView(ScreenViewKey.SERVICES)
    }
    var isFabExpanded by remember { mutableStateOf(false) }
    var showReviewPinVerification by rememberSaveable { mutableStateOf(false) }
    var showBulkEditPinVerification by rememberSaveable { mutableStateOf(false) }
    var showServiceEditPinVerification by rememberSaveable { mutableStateOf(false) }
    var pendingServiceEdit by remember { mutableStateOf<ProductDomain?>(null) }
    var searchBarVisible by rememberSaveable { mutableStateOf(false) }
    var productSearchExpanded by remember { mutableStateOf(false) }
    var rawMaterialSearchExpanded by remember { mutableStateOf(false) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    
    var showInventoryBottomSheet by remember { mutableStateOf(false) }
    var reopenItemIdAfterEdit by rememberSaveable { mutableStateOf<String?>(null) }
    // Seeded once from the saveable reopenItemIdAfterEdit. After the screen is recreated, this
    // holds the id of the item whose sheet was open for an edit, and the effect below reopens that
    // sheet. It is plain remember, so it is not re-seeded on later recompositions.
    var pendingSheetReopenId by remember { mutableStateOf<String?>(reopenItemIdAfterEdit) }
    var observeInventoryItem by remember { mutableStateOf<InventoryDomain?>(null) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var pendingDeleteItems by remember { mutableStateOf<List<InventoryDomain>>(emptyList()) }
    var showDeletePinVerification by rememberSaveable { mutableStateOf(false) }
    var showDeleteConfirmation by rememberSaveable { mutableStateOf(false) }

    var pendingVariantEdit by remember { mutableStateOf<ProductDomain?>(null) }
    var showVariantEditPinVerification by rememberSaveable { mutableStateOf(false) }
    
    // Inventory view mode, read from preferences
    val inventoryViewMode by produceState(initialValue = "list") {
        preferenceRepository.readInventoryViewMode().collect { mode ->
            value = mode
        }
    }
    
    val snackBarHostState = remember { SnackbarHostState() }
    val snackBarScope = rememberCoroutineScope()
    // A null file means the save picker was cancelled, and in that case no snackbar is shown.
    val exportSaverLauncher = rememberFileSaverLauncher { file ->
        if (file != null) {
            snackBarScope.launch {
                snackBarHostState.showSnackbar(
                    message = "Export saved",
                    duration = SnackbarDuration.Short
                )
            }
        }
    }

    // Observe data from the respective UI states
    val rawMaterialsList by rawMaterialState.rawMaterialsList.collectAsState(initial = emptyList())
    val productItemsList by productState.productItemsList.collectAsState(initial = emptyList())
    val expenseList by expenseState.expenseList.collectAsState(initial = emptyList())
    val rolesCache = userState.rolesCache
    val userRole = userState.userRole
    val currentActiveUser = userState.currentActiveUser
    
    // Compute role using roleId from currentActiveUser from cache, fallback to userRole
    val currentUserRole = remember(rolesCache, userRole, currentActiveUser?.roleId) {
        currentActiveUser?.roleId?.let { roleId ->
            rolesCache[roleId]
        } ?: userRole
    }
    // An unresolved role cannot add. An owner always can, whatever its privilege flags say.
    val canAddInventory = currentUserRole != null && (
        currentUserRole.roleName == DomainPredefinedRole.OWNER ||
            currentUserRole.privileges.inventoryAdd ||
            currentUserRole.privileges.inventoryFullEdit
        )
    val requests = stockAdjustmentState.requests
    val pendingOwnerActions = remember(requests) {
        requests.count { it.status == StockAdjustmentStatus.PENDING }
    }
    // Holds the pending count at the time the owner dismissed the alert. The alert comes back
    // whenever the count changes in either direction. For example, dismissing at 3 hides it, and a
    // fourth pending request (count 4) shows it again.
    var dismissedPendingCount by rememberSaveable { mutableStateOf<Int?>(null) }
    val showPendingOwnerAlert =
        currentUserRole?.roleName == DomainPredefinedRole.OWNER &&
            pendingOwnerActions > 0 &&
            dismissedPendingCount != pendingOwnerActions

    // Items for the selected inventory type
    val items = when (selectedType) {
        InventoryType.RAW_MATERIAL -> rawMaterialsList
        InventoryType.PRODUCT_ITEM -> productItemsList.filterNot { it.isService() }
        InventoryType.SERVICE -> productItemsList.filter { it.isService() }
        else -> expenseList
    }
    
    // Services use the product loading flag because they come from the same list.
    val isLoadingForSelectedType = when (selectedType) {
        InventoryType.RAW_MATERIAL -> rawMaterialState.isLoading
        InventoryType.PRODUCT_ITEM, InventoryType.SERVICE -> productState.isLoading
        else -> expenseState.isLoading
    }

    // Filtered items based on current state
    val selectedProductCategoryId = productState.browserPreferences.categoryId
    val selectedRawMaterialCategoryId = rawMaterialState.browserPreferences.categoryId

    val facetFlows = facetFlowState.facetFlows
    val allCategories = remember(facetFlows) {
        computeAllCategories(facetFlows)
    }
    val descendantCategoryIdsByCategory = remember(facetFlows) {
        computeDescendantCategoryIdsByCategory(facetFlows)
    }
    val descendantCategoryIdsByFlow = remember(facetFlows, allCategories) {
        computeDescendantCategoryIdsByFlow(
            facetFlows,
            allCategories,
            descendantCategoryIdsByCategory
        )
    }
    val allCategoryProductCounts = remember(productItemsList, descendantCategoryIdsByCategory) {
        computeCategoryProductCounts(
            productItemsList,
            descendantCategoryIdsByCategory
        )
    }
    val allCategoryRawMaterialCounts = remember(rawMaterialsList, descendantCategoryIdsByCategory) {
        computeCategoryRawMaterialCounts(
            rawMaterialsList,
            descendantCategoryIdsByCategory
        )
    }
    // Services are left out of the product count. A null or blank categoryId counts as
    // uncategorized.
    val uncategorizedProductCount = remember(productItemsList) {
        productItemsList.count { !it.isService() && it.categoryId.isNullOrBlank() }
    }
    val uncategorizedRawMaterialCount = remember(rawMaterialsList) {
        rawMaterialsList.count { it.categoryId.isNullOrBlank() }
    }
    val categoryLabelsById = remember(allCategories) {
        computeCategoryLabelsById(allCategories)
    }
    val expenseCategoryOptions = remember(allCategories) {
        computeExpenseCategoryOptions(allCategories)
    }
    var selectedExpenseCategoryId by remember { mutableStateOf<String?>(null) }
    var selectedExpenseDateRange by remember { mutableStateOf(ExpenseDateRangeFilter.ALL_TIME) }
    val availableExpenseCategories = remember(expenseList, categoryLabelsById) {
        computeAvailableExpenseCategories(
            expenseList,
            categoryLabelsById
        )
    }
    val hasUncategorizedExpenses = remember(expenseList) {
        expenseList.any { it.categoryId.isNullOrBlank() }
    }

    val productStockFilter = productState.browserPreferences.stockFilter
    val rawMaterialStockFilter = rawMaterialState.browserPreferences.stockFilter
    // The filtered list is recomputed only when one of these keys changes. The source lists are
    // covered through items, which is derived from them.
    val visibleItems = remember(
        selectedType,
        items,
        searchQuery,
        selectedProductCategoryId,
        selectedRawMaterialCategoryId,
        productStockFilter,
        rawMaterialStockFilter,
        selectedExpenseCategoryId,
        selectedExpenseDateRange,
        categoryLabelsById,
        descendantCategoryIdsByCategory,
        descendantCategoryIdsByFlow
    ) {
        filterVisibleItems(
            selectedType,
            productItemsList,
            rawMaterialsList,
            expenseList,
            searchQuery,
            productState.browserPreferences.stockFilter,
            rawMaterialState.browserPreferences.stockFilter,
            selectedProductCategoryId,
            selectedRawMaterialCategoryId,
            selectedExpenseCategoryId,
            selectedExpenseDateRange,
            categoryLabelsById,
            descendantCategoryIdsByCategory,
            descendantCategoryIdsByFlow
        )
    }

    // This when is exhaustive over BusinessType, so adding a business type forces a label choice
    // here. Only restaurants say "Menu Item".
    val resolvedItemLabel = when (businessType) {
        BusinessType.RestaurantStore -> "Menu Item"
        BusinessType.ManufacturingStore -> "Product"
        BusinessType.SalesStore -> "Product"
        BusinessType.Supermarket -> "Product"
        BusinessType.Pharmacy -> "Product"
        BusinessType.Warehouse -> "Product"
    }
    // Bulk edit is scoped to a category only for raw materials and products. Services and expenses
    // get null.
    val activeBulkCategoryId = when (selectedType) {
        InventoryType.RAW_MATERIAL -> selectedRawMaterialCategoryId
        InventoryType.PRODUCT_ITEM -> selectedProductCategoryId
        else -> null
    }

    // This is a counter rather than a flag. Each successful bulk-edit PIN check gives a new value,
    // even if the previous request was never reset, so the catalog can react once per success.
    var bulkEditRequestToken by rememberSaveable { mutableIntStateOf(0) }
    var isBulkEditing by rememberSaveable { mutableStateOf(false) }

    BoxWithConstraints {
        // Catalog content
        InventoryCatalogContent(
            modifier = modifier,
            businessId = businessId,
            inventoryId = inventoryId,
            businessType = businessType,
            focusManager = focusManager,
            selectedType = selectedType,
            onSelectedTypeChanged = { selectedType = it },
            searchQuery = searchQuery,
            onSearchQueryChanged = { searchQuery = it },
            productSearchExpanded = productSearchExpanded,
            onProductSearchExpandedChanged = { productSearchExpanded = it },
            rawMaterialSearchExpanded = rawMaterialSearchExpanded,
            onRawMaterialSearchExpandedChanged = { rawMaterialSearchExpanded = it },
            searchBarVisible = searchBarVisible,
            onSearchBarVisibleChanged = { searchBarVisible = it },
            visibleItems = visibleItems,
            items = items,
            rawMaterialsList = rawMaterialsList,
            productItemsList = productItemsList,
            categoryLabelsById = categoryLabelsById,
            exportSaverLauncher = exportSaverLauncher,
            hasFullAccess = hasFullAccess,
            hasGrowthAccess = hasGrowthAccess,
            canAddInventory = canAddInventory,
            inventoryViewMode = inventoryViewMode,
            preferenceRepository = preferenceRepository,
            isBulkEditing = isBulkEditing,
            onBulkEditingChanged = { isBulkEditing = it },
            bulkEditRequestToken = bulkEditRequestToken,
            onBulkEditRequestTokenChanged = { bulkEditRequestToken = it },
            activeBulkCategoryId = activeBulkCategoryId,
            productLabel = resolvedItemLabel,
            onShowBulkEditPinVerificationChanged = { showBulkEditPinVerification = it },
            showServiceEditPinVerification = showServiceEditPinVerification,
            onShowServiceEditPinVerificationChanged = { showServiceEditPinVerification = it },
            showVariantEditPinVerification = showVariantEditPinVerification,
            onShowVariantEditPinVerificationChanged = { showVariantEditPinVerification = it },
            showDeletePinVerification = showDeletePinVerification,
            onShowDeletePinVerificationChanged = { showDeletePinVerification = it },
            pendingDeleteItems = pendingDeleteItems,
            onPendingDeleteItemsChanged = { pendingDeleteItems = it },
            showInventoryBottomSheet = showInventoryBottomSheet,
            onShowInventoryBottomSheetChanged = { showInventoryBottomSheet = it },
            observeInventoryItem = observeInventoryItem,
            onObserveInventoryItemChanged = { observeInventoryItem = it },
            showAddDialog = showAddDialog,
            onShowAddDialogChanged = { showAddDialog = it },
            onShowCategoryManagerDialogChanged = { showCategoryManagerDialog = it },
            isLoadingForSelectedType = isLoadingForSelectedType,
            isMobileFabExpanded = isFabExpanded,
            onMobileFabExpandedChange = { isFabExpanded = it },
            showPendingOwnerAlert = showPendingOwnerAlert,
            pendingOwnerActions = pendingOwnerActions,
            onDismissPendingOwnerAlert = { dismissedPendingCount = pendingOwnerActions },
            onShowReviewPinVerificationChanged = { showReviewPinVerification = it },
            rawMaterialScreenModel = rawMaterialScreenModel,
            userScreenModel = userScreenModel,
            authState = authState,
            rawMaterialState = rawMaterialState,
            productScreenModel = productScreenModel,
            productState = productState,
            facetFlowState = facetFlowState,
            scope = scope,
            snackBarHostState = snackBarHostState,
            onSelectedCategoryChanged = { categoryId ->
                when (selectedType) {
                    InventoryType.RAW_MATERIAL -> rawMaterialScreenModel.onAction(
                        RawMaterialAction.UpdateCategoryFilter(categoryId)
                    )
                    // Services reuse the product category filter, so changing it on one tab also
                    // changes it on the other.
                    InventoryType.PRODUCT_ITEM, InventoryType.SERVICE -> productScreenModel.onAction(
                        ProductAction.UpdateCategoryFilter(categoryId)
                    )
                    else -> Unit
                }
            },
            onSelectedStockFilterChanged = { stockFilter ->
                productScreenModel.onAction(ProductAction.UpdateStockFilter(stockFilter))
                rawMaterialScreenModel.onAction(RawMaterialAction.UpdateStockFilter(stockFilter))
            },
            allCategories = allCategories,
            allCategoryProductCounts = allCategoryProductCounts,
            allCategoryRawMaterialCounts = allCategoryRawMaterialCounts,
            uncategorizedProductCount = uncategorizedProductCount,
            uncategorizedRawMaterialCount = uncategorizedRawMaterialCount,
            availableExpenseCategories = availableExpenseCategories,
            hasUncategorizedExpenses = hasUncategorizedExpenses,
            selectedExpenseCategoryId = selectedExpenseCategoryId,
            onSelectedExpenseCategoryChanged = { selectedExpenseCategoryId = it },
            selectedExpenseDateRange = selectedExpenseDateRange,
            onSelectedExpenseDateRangeChanged = { selectedExpenseDateRange = it },
            selectedProductCategoryId = selectedProductCategoryId,
            selectedRawMaterialCategoryId = selectedRawMaterialCategoryId,
            navigator = navigator,
            pendingServiceEdit = pendingServiceEdit,
            onPendingServiceEditChanged = { pendingServiceEdit = it },
            pendingVariantEdit = pendingVariantEdit,
            onPendingVariantEditChanged = { pendingVariantEdit = it },
            pendingRestockCount = pendingRestockCount
        )
    }

    // The privilege check is repeated at render time. If the role loses add rights while
    // showAddDialog is true, the dialog disappears but the flag stays set.
    if (showAddDialog && canAddInventory) {
        InventoryContentAddDialogHost(
            businessId,
            inventoryId,
            businessType,
            selectedType,
            productState,
            productScreenModel,
            rawMaterialState,
            rawMaterialScreenModel,
            facetFlowState,
            facetFlowScreenModel,
            expenseScreenModel,
            authState,
            userState,
            scope,
            { showAddDialog = false },
            { pendingServiceDismissAfterSave = true },
            { pendingExpenseDismissAfterSave = true }
        )
    }

    // Closes the add dialog only when the dialog is still open and this screen asked for a
    // dismiss-after-save through the host callback. A dismissAfterSave coming from elsewhere
    // therefore leaves the dialog open. The pending flag is cleared so that a later save does not
    // close it again by accident.
    LaunchedEffect(productState.dismissAfterSave) {
        if (showAddDialog && pendingServiceDismissAfterSave && productState.dismissAfterSave) {
            pendingServiceDismissAfterSave = false
            showAddDialog = false
        }
    }

    LaunchedEffect(expenseState.dismissAfterSave) {
        if (showAddDialog && pendingExpenseDismissAfterSave && expenseState.dismissAfterSave) {
            pendingExpenseDismissAfterSave = false
            showAddDialog = false
        }
    }

    // The category manager needs add rights and full access. The fact type follows the currently
    // selected inventory tab.
    if (showCategoryManagerDialog && canAddInventory && hasFullAccess) {
        InventoryContentCategoryManagerDialog(
            businessId,
            businessType,
            facetFlowState,
            facetFlowScreenModel,
            getFactTypeForInventoryType(selectedType),
            { showCategoryManagerDialog = false }
        )
    }

    InventoryContentPinGates(
        userState,
        userScreenModel,
        authState,
        showReviewPinVerification,
        { showReviewPinVerification = false },
        {
            showReviewPinVerification = false
            navigator.push(StockAdjustmentReviewScreen())
        },
        showDeletePinVerification,
        {
            showDeletePinVerification = false
            pendingDeleteItems = emptyList()
        },
        {
            showDeletePinVerification = false
            showDeleteConfirmation = true
        },
        showVariantEditPinVerification,
        {
            showVariantEditPinVerification = false
            pendingVariantEdit = null
        },
        {
            // The pending variant is read before it is cleared. If it is already null, nothing is
            // pushed.
            showVariantEditPinVerification = false
            pendingVariantEdit?.let { product ->
                navigator.push(ProductVariantEditScreen(product, businessType))
            }
            pendingVariantEdit = null
        },
        showBulkEditPinVerification,
        { showBulkEditPinVerification = false },
        {
            showBulkEditPinVerification = false
            // Bumping the token is the only way a verified PIN starts bulk editing from here.
            bulkEditRequestToken++
        },
        showServiceEditPinVerification,
        {
            showServiceEditPinVerification = false
            pendingServiceEdit = null
        },
        {
            // This follows the same rule as the variant gate: read, push if present, then clear.
            showServiceEditPinVerification = false
            pendingServiceEdit?.let { service ->
                navigator.push(ServiceEditScreen(service, businessType))
            }
            pendingServiceEdit = null
        }
    )

    // The confirmation is also gated on a non-empty list, so a stale showDeleteConfirmation with
    // nothing pending shows nothing.
    if (showDeleteConfirmation && pendingDeleteItems.isNotEmpty()) {
        // Captured here so the confirm callback deletes exactly the items listed in this dialog.
        val itemsToDelete = pendingDeleteItems
        InventoryContentDeleteConfirmationDialog(
            itemsToDelete,
            {
                showDeleteConfirmation = false
                pendingDeleteItems = emptyList()
            },
            {
                // Each item goes to the screen model for its own type. Any other InventoryDomain
                // subtype is ignored. The sheet is closed because its item may be one of those
                // being deleted.
                itemsToDelete.forEach { item ->
                    when (item) {
                        is ProductDomain -> productScreenModel.onAction(
                            ProductAction.DeleteProduct(item.id, businessId)
                        )
                        is RawMaterialDomain -> rawMaterialScreenModel.onAction(
                            RawMaterialAction.DeleteRawMaterial(item.id, businessId)
                        )
                        is ExpenseDomain -> expenseScreenModel.onAction(
                            ExpenseAction.DeleteExpense(item.id, businessId)
                        )
                        else -> Unit
                    }
                }
                showDeleteConfirmation = false
                pendingDeleteItems = emptyList()
                showInventoryBottomSheet = false
            }
        )
    }

    // Keyed on the product list as well as the id, so the reopen waits until the item shows up in
    // productItemsList. Only products are searched, so a raw material or expense id never reopens
    // a sheet. Both ids are cleared afterwards, which makes the reopen happen at most once.
    LaunchedEffect(pendingSheetReopenId, productItemsList) {
        val itemId = pendingSheetReopenId ?: return@LaunchedEffect
        val item = productItemsList.firstOrNull { it.id == itemId } ?: return@LaunchedEffect
        observeInventoryItem = item
        showInventoryBottomSheet = true
        pendingSheetReopenId = null
        reopenItemIdAfterEdit = null
    }

    // The sheet renders only with both an observed item and an active user. Otherwise nothing is
    // shown while the flag stays true.
    if (showInventoryBottomSheet) {
        observeInventoryItem?.let { observedItem ->
            userState.currentActiveUser?.let { currentUser ->
                InventoryContentDetailsSheetHost(
                    observedItem,
                    currentUser,
                    categoryLabelsById,
                    expenseCategoryOptions,
                    rawMaterialsList,
                    facetFlowState,
                    productState,
                    productScreenModel,
                    rawMaterialScreenModel,
                    expenseScreenModel,
                    userScreenModel,
                    authState,
                    businessType,
                    hasFullAccess,
                    navigator,
                    snackBarHostState,
                    snackBarScope,
                    showDeleteDialog,
                    { showDeleteDialog = it },
                    { observeInventoryItem = it },
                    { item ->
                        if (hasFullAccess) {
                            // Deleting from the sheet goes through the PIN gate first. Without
                            // full access, the subscription screen is pushed instead.
                            pendingDeleteItems = listOf(item)
                            showDeletePinVerification = true
                        } else {
                            navigator.push(SubscriptionScreen())
                        }
                    },
                    { showInventoryBottomSheet = false },
                    { item -> reopenItemIdAfterEdit = item.id }
                )
            }
        }
    }

    // Handle snackbar messages and approval requests from the screen models
    LaunchedEffect(productState.event) {
        // ConsumeEvent is sent only after showSnackbar returns, which means after the snackbar has
        // gone. Consuming first would change this effect's key while the snackbar is up, and
        // cancelling the effect would dismiss it early.
        when (val event = productState.event) {
            is ProductEvent.ShowSnackbar -> {
                snackBarHostState.showSnackbar(
                    message = event.message,
                    duration = SnackbarDuration.Short
                )
                productScreenModel.onAction(ProductAction.ConsumeEvent)
            }
            is ProductEvent.RequiresApproval -> {
                stockAdjustmentScreenModel.onAction(
                    StockAdjustmentAction.Submit(
                        itemId = event.itemId,
                        itemName = event.itemName,
                        itemType = StockAdjustmentItemType.PRODUCT,
                        businessId = event.businessId,
                        previousQuantity = event.previousQuantity,
                        requestedQuantity = event.requestedQuantity,
                        reason = event.reason
                    )
                )
                productScreenModel.onAction(ProductAction.ConsumeEvent)
            }
            else -> {}
        }
    }

    LaunchedEffect(rawMaterialState.event) {
        when (val event = rawMaterialState.event) {
            is RawMaterialEvent.ShowSnackbar -> {
                snackBarHostState.showSnackbar(
                    message = event.message,
                    duration = SnackbarDuration.Short
                )
                rawMaterialScreenModel.onAction(RawMaterialAction.ConsumeEvent)
            }
            is RawMaterialEvent.RequiresApproval -> {
                stockAdjustmentScreenModel.onAction(
                    StockAdjustmentAction.Submit(
                        itemId = event.itemId,
                        itemName = event.itemName,
                        itemType = StockAdjustmentItemType.RAW_MATERIAL,
                        businessId = event.businessId,
                        previousQuantity = event.previousQuantity,
                        requestedQuantity = event.requestedQuantity,
                        reason = event.reason
                    )
                )
                rawMaterialScreenModel.onAction(RawMaterialAction.ConsumeEvent)
            }
            else -> {}
        }
    }

    // An expense error clears itself after 3 seconds. The effect is keyed on the error, so a new
    // error restarts the timer. If the error clears sooner, the effect leaves composition and is
    // cancelled.
    expenseState.error?.let { error ->
        LaunchedEffect(error) {
            delay(3000.milliseconds)
            expenseScreenModel.onAction(ExpenseAction.DismissError)
        }
    }

    LaunchedEffect(expenseState.event) {
        when (val event = expenseState.event) {
            is ExpenseEvent.ShowSnackbar -> {
                // This follows the same show-then-consume order as the product events.
                snackBarHostState.showSnackbar(event.message, duration = SnackbarDuration.Short)
                expenseScreenModel.onAction(ExpenseAction.ConsumeEvent)
            }
            null -> {}
        }
    }

    LaunchedEffect(facetFlowState.event) {
        when (val event = facetFlowState.event) {
            is FacetFlowEvent.ShowSnackbar -> {
                snackBarHostState.showSnackbar(event.message, duration = SnackbarDuration.Short)
                facetFlowScreenModel.onAction(FacetFlowAction.ConsumeEvent)
            }
            null -> {}
        }
    }

}
