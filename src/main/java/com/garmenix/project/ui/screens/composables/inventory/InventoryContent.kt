/*
 * Builds the inventory screen for one business. It collects the product, raw material and expense
 * lists from their screen models, derives category counts, label maps and the filtered visible
 * list, and passes them with callbacks down to the catalog, header, filter bar and table
 * composables. Dialog flags, PIN gates and pending selections live in InventoryContent. They
 * travel down either as values with setter lambdas or as MutableState holders that the helper
 * functions write. Risky actions take two steps: a click stores the pending item and raises a PIN
 * gate, and only the gate's success callback navigates, deletes or bumps the bulk edit token.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.business.supermarket.ui.supplier.SupplierManagementScreen
import com.garmenix.project.domain.models.RestockRequestStatus
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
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
import com.garmenix.project.domain.utils.ExcelExporter
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.OwnerActionRequiredAlert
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
import com.garmenix.project.ui.screens.inventory.AddInventoryScreen
import com.garmenix.project.ui.screens.inventory.EditProductScreen
import com.garmenix.project.ui.screens.inventory.ProductVariantEditScreen
import com.garmenix.project.ui.screens.inventory.ServiceEditScreen
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentReviewScreen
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
import com.garmenix.project.ui.screens.inventory.restock.RestockRequestListScreen
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentAction
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentSnackbars
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentUiState
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.stocktracker.StockTrackerScreen
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.getFactTypeForInventoryType
import io.github.vinceglb.filekit.compose.SaverResultLauncher
import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher
import io.github.vinceglb.filekit.core.PlatformFile
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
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
    // currentOrThrow fails when no Voyager navigator is provided, so this screen must be composed
    // inside a Navigator.
    val navigator = LocalNavigator.currentOrThrow
    val focusManager = LocalFocusManager.current
    // Both repositories are resolved from Koin here rather than passed in as parameters. The
    // preference repository is also handed down so the filter bar and table can save the view
    // mode.
    val preferenceRepository: PreferenceRepository = koinInject()
    val restockRequestLocalRepository: RestockRequestLocalRepository = koinInject()
    // Keyed on businessId so that switching business builds a new flow. The count stays 0 until
    // the first emission. A received request is no longer pending.
    val pendingRestockCount by remember(businessId) {
        // The flow is mapped to a plain count, so the header only ever sees a number. Example:
        // three requests, one of them RECEIVED, give a count of 2.
        restockRequestLocalRepository.observeRestockRequestsByBusinessId(businessId).map { requests ->
            requests.count { it.status != RestockRequestStatus.RECEIVED }
        }
    }.collectAsState(initial = 0)
    
    // Saveable, so an open dialog survives recreation. The launch flags seed the first value; the
    // category flag is also a key, as the Inventory tab's intent puts a screen with it set in place
    // of one with the same screen key.
    var showAddDialog by rememberSaveable { mutableStateOf(openAddDialogOnLaunch) }
    var showCategoryManagerDialog by rememberSaveable(openCategoryDialogOnLaunch) { mutableStateOf(openCategoryDialogOnLaunch) }
    // These markers are set by the add dialog host's callbacks when a service or expense save
    // starts. The effects further down close the dialog only once the matching model reports
    // dismissAfterSave. They use plain remember, so they do not survive recreation.
    var pendingServiceDismissAfterSave by remember { mutableStateOf(false) }
    var pendingExpenseDismissAfterSave by remember { mutableStateOf(false) }
    // Keyed on initialType. Opening the screen with a different initial tab resets the saved
    // selection, while an unchanged key keeps the user's last tab across recreation.
    var selectedType by rememberSaveable(initialType) { mutableStateOf(initialType) }
    // Only the service tab records a screen view here, under the SERVICES key.
    if (selectedType == InventoryType.SERVICE) {
        RecordScreenView(ScreenViewKey.SERVICES)
    }
    // Expanded state of the mobile floating action menu, passed down with its setter.
    var isFabExpanded by remember { mutableStateOf(false) }
    // The PIN gate flags are saveable, but the items they act on (pendingServiceEdit,
    // pendingVariantEdit, pendingDeleteItems) use plain remember. After recreation a gate can come
    // back with nothing pending. The variant and service gates then only close on success, and the
    // delete confirmation stays hidden because it needs a non-empty list.
    var showReviewPinVerification by rememberSaveable { mutableStateOf(false) }
    var showBulkEditPinVerification by rememberSaveable { mutableStateOf(false) }
    var showServiceEditPinVerification by rememberSaveable { mutableStateOf(false) }
    // The service waiting for the service edit PIN. It is cleared on both cancel and success of
    // that gate.
    var pendingServiceEdit by remember { mutableStateOf<ProductDomain?>(null) }
    // The search bar visibility and the query survive recreation. The per-tab expanded flags
    // reset.
    var searchBarVisible by rememberSaveable { mutableStateOf(false) }
    var productSearchExpanded by remember { mutableStateOf(false) }
    var rawMaterialSearchExpanded by remember { mutableStateOf(false) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    
    var showInventoryBottomSheet by remember { mutableStateOf(false) }
    // Id of the product whose details sheet should come back after an edit screen returns. It is
    // set by the details sheet host's last callback.
    var reopenItemIdAfterEdit by rememberSaveable { mutableStateOf<String?>(null) }
    // Seeded from the saved id only when this state is first created. Setting
    // reopenItemIdAfterEdit while the screen stays composed therefore triggers no reopen. The
    // reopen happens when the screen is composed again with the saved value, and the effect
    // further down then clears both ids.
    var pendingSheetReopenId by remember { mutableStateOf<String?>(reopenItemIdAfterEdit) }
    // The item the details sheet shows. The sheet renders only when this, showInventoryBottomSheet
    // and the active user are all set.
    var observeInventoryItem by remember { mutableStateOf<InventoryDomain?>(null) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Items waiting for the delete PIN and the confirmation. The list is cleared on every cancel
    // and after the delete runs.
    var pendingDeleteItems by remember { mutableStateOf<List<InventoryDomain>>(emptyList()) }
    var showDeletePinVerification by rememberSaveable { mutableStateOf(false) }
    var showDeleteConfirmation by rememberSaveable { mutableStateOf(false) }

    // The product waiting for the variant edit PIN. It is cleared on both cancel and success of
    // that gate.
    var pendingVariantEdit by remember { mutableStateOf<ProductDomain?>(null) }
    var showVariantEditPinVerification by rememberSaveable { mutableStateOf(false) }
    
    // Inventory view mode, read from preferences
    val inventoryViewMode by produceState(initialValue = "list") {
        // The collect runs for as long as the screen is composed, so a newly stored mode updates
        // the value. A null stored value falls back to list.
        preferenceRepository.readInventoryViewMode().collect { mode ->
            value = mode ?: "list"
        }
    }
    
    // One snackbar host serves the whole screen: export results, model events and stock adjustment
    // messages all go through it.
    val snackBarHostState = remember { SnackbarHostState() }
    // This scope is tied to the composition, so a snackbar launched from the saver callback is
    // cancelled if the screen leaves.
    val snackBarScope = rememberCoroutineScope()
    // The saver hands back the chosen file. A null result shows no snackbar, so only a completed
    // save is announced.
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
    // collectAsState starts each list empty until its flow emits, so the first frames show no
    // items while the models load.
    val productItemsList by productState.productItemsList.collectAsState(initial = emptyList())
    val expenseList by expenseState.expenseList.collectAsState(initial = emptyList())
    val rolesCache = userState.rolesCache
    val userRole = userState.userRole
    val currentActiveUser = userState.currentActiveUser
    
    // Compute role using roleId from currentActiveUser from cache, fallback to userRole
    val currentUserRole = remember(rolesCache, userRole, currentActiveUser?.roleId) {
        // Uses the cached role for the active user's roleId. It falls back to userState.userRole
        // when the user, the roleId or the cache entry is missing. Example: roleId r1 present in
        // rolesCache gives that cached role, while roleId r2 absent from it gives userRole.
        currentActiveUser?.roleId?.let { roleId ->
            rolesCache[roleId]
        } ?: userRole
    }
    // A null role denies adding. The owner role may always add; other roles need the add or the
    // full edit privilege. This flag gates the add dialog and the category manager below.
    val canAddInventory = currentUserRole != null && (
        currentUserRole.roleName == DomainPredefinedRole.OWNER ||
            currentUserRole.privileges.inventoryAdd ||
            currentUserRole.privileges.inventoryFullEdit
        )
    val requests = stockAdjustmentState.requests
    // Only requests in PENDING status count toward the owner alert.
    val pendingOwnerActions = remember(requests) {
        requests.count { it.status == StockAdjustmentStatus.PENDING }
    }
    // Holds the pending count at which the owner dismissed the alert, not a plain boolean, so the
    // alert returns when the count changes in either direction. Example: dismissing at 3 hides it,
    // and it stays hidden while the count is 3. A fourth request (4) or one resolved request (2)
    // shows it again. Null means it was never dismissed.
    var dismissedPendingCount by rememberSaveable { mutableStateOf<Int?>(null) }
    // The alert shows only for the owner role, only when something is pending, and only when the
    // count differs from the dismissed one.
    val showPendingOwnerAlert =
        currentUserRole?.roleName == DomainPredefinedRole.OWNER &&
            pendingOwnerActions > 0 &&
            dismissedPendingCount != pendingOwnerActions

    // Items for the selected inventory type
    val items = when (selectedType) {
        // The product and service tabs split the same product list on isService. Any other type,
        // such as expenses, shows the expense list.
        InventoryType.RAW_MATERIAL -> rawMaterialsList
        InventoryType.PRODUCT_ITEM -> productItemsList.filterNot { it.isService }
        InventoryType.SERVICE -> productItemsList.filter { it.isService }
        else -> expenseList
    }
    
    // The loading flag follows the model that owns the tab's list, so services share the product
    // model's flag.
    val isLoadingForSelectedType = when (selectedType) {
        InventoryType.RAW_MATERIAL -> rawMaterialState.isLoading
        InventoryType.PRODUCT_ITEM, InventoryType.SERVICE -> productState.isLoading
        else -> expenseState.isLoading
    }

    // Filtered items based on current state
    val selectedProductCategoryId = productState.browserPreferences.categoryId
    val selectedRawMaterialCategoryId = rawMaterialState.browserPreferences.categoryId

    val facetFlows = facetFlowState.facetFlows
    // Every category derivation is cached with remember and rebuilt only when its keys change. All
    // of them trace back to facetFlows, so a new facet flow list rebuilds the whole chain.
    val allCategories = remember(facetFlows) {
        computeAllCategories(facetFlows)
    }
    val descendantCategoryIdsByCategory = remember(facetFlows) {
        computeDescendantCategoryIdsByCategory(facetFlows)
    }
    // Built on top of the per-category map above. Its keys, facetFlows and allCategories, also
    // change whenever that map does.
    val descendantCategoryIdsByFlow = remember(facetFlows, allCategories) {
        computeDescendantCategoryIdsByFlow(
            facetFlows,
            allCategories,
            descendantCategoryIdsByCategory
        )
    }
    // The per-category product and raw material counts are passed to the filter bar. They are
    // rebuilt when the item list or the descendant map changes.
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
    // Uncategorized means a null or blank categoryId. Services are left out of the product count;
    // raw materials have no such split.
    val uncategorizedProductCount = remember(productItemsList) {
        productItemsList.count { !it.isService && it.categoryId.isNullOrBlank() }
    }
    val uncategorizedRawMaterialCount = remember(rawMaterialsList) {
        rawMaterialsList.count { it.categoryId.isNullOrBlank() }
    }
    val categoryLabelsById = remember(allCategories) {
        computeCategoryLabelsById(allCategories)
    }
    // Expense category options come from the same category list. In this function only the details
    // sheet uses them.
    val expenseCategoryOptions = remember(allCategories) {
        computeExpenseCategoryOptions(allCategories)
    }
    // The expense filters use plain remember. Unlike the search query, they reset to no category
    // and ALL_TIME after recreation.
    var selectedExpenseCategoryId by remember { mutableStateOf<String?>(null) }
    var selectedExpenseDateRange by remember { mutableStateOf(ExpenseDateRangeFilter.ALL_TIME) }
    // Recomputed when the expenses or the labels change. The table receives it together with
    // hasUncategorizedExpenses, which is true when any expense has a null or blank categoryId.
    val availableExpenseCategories = remember(expenseList, categoryLabelsById) {
        computeAvailableExpenseCategories(
            expenseList,
            categoryLabelsById
        )
    }
    val hasUncategorizedExpenses = remember(expenseList) {
        expenseList.any { it.categoryId.isNullOrBlank() }
    }

    // The stock filters are read out so they can serve as remember keys below.
    val productStockFilter = productState.browserPreferences.stockFilter
    val rawMaterialStockFilter = rawMaterialState.browserPreferences.stockFilter
    // The keys list every input that can change the result. The item key is the selected tab's own
    // list, which remember compares by content. An update to another tab's list therefore does not
    // rerun the filter, even though all three lists are passed in.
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

    // The when has no else branch, so it must cover every BusinessType. A new business type fails
    // to compile here until it gets a label. Only restaurants use a different wording.
    val resolvedItemLabel = when (businessType) {
        BusinessType.RestaurantStore -> "Menu Item"
        BusinessType.ManufacturingStore -> "Product"
        BusinessType.SalesStore -> "Product"
        BusinessType.Supermarket -> "Product"
        BusinessType.Pharmacy -> "Product"
        BusinessType.Warehouse -> "Product"
    }
    // Bulk category editing has a target only on the product and raw material tabs. Services,
    // expenses and any other type get null.
    val activeBulkCategoryId = when (selectedType) {
        InventoryType.RAW_MATERIAL -> selectedRawMaterialCategoryId
        InventoryType.PRODUCT_ITEM -> selectedProductCategoryId
        else -> null
    }

    // Incremented by one after each successful bulk edit PIN; the number is passed down to the
    // catalog content. It is saveable, like isBulkEditing, so an ongoing bulk edit survives
    // recreation.
    var bulkEditRequestToken by rememberSaveable { mutableIntStateOf(0) }
    var isBulkEditing by rememberSaveable { mutableStateOf(false) }

    // The catalog is composed inside BoxWithConstraints. All state stays owned here and reaches
    // the catalog as values with setter lambdas.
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
                    // Raw material category picks go to the raw material model. The stock filter
                    // callback below writes the same filter to both the product and the raw
                    // material model at once.
                    InventoryType.RAW_MATERIAL -> rawMaterialScreenModel.onAction(
                        RawMaterialAction.UpdateBrowserPreferences(categoryId = categoryId)
                    )
                    // Services are products, so their category lives in the product model. The
                    // expense tab ignores category changes here because its category filter is the
                    // local selectedExpenseCategoryId.
                    InventoryType.PRODUCT_ITEM, InventoryType.SERVICE -> productScreenModel.onAction(
                        ProductAction.UpdateBrowserPreferences(categoryId = categoryId)
                    )
                    else -> Unit
                }
            },
            onSelectedStockFilterChanged = { stockFilter ->
                productScreenModel.onAction(ProductAction.UpdateBrowserPreferences(stockFilter = stockFilter))
                rawMaterialScreenModel.onAction(RawMaterialAction.UpdateBrowserPreferences(stockFilter = stockFilter))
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

    // Besides the flag, the dialog needs canAddInventory. A role without add rights never sees it,
    // even when openAddDialogOnLaunch set the flag.
    if (showAddDialog && canAddInventory) {
        // The three trailing callbacks do three things. The first closes the dialog. The other two
        // mark a service or expense save as pending, so the effects below can close the dialog
        // once that save finishes.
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

    // Runs each time the product model's dismissAfterSave changes. The dialog closes only if it is
    // still open, a service save was started from it, and the flag is now true. A dismissAfterSave
    // raised by another flow is ignored, because the pending marker is false then.
    LaunchedEffect(productState.dismissAfterSave) {
        if (showAddDialog && pendingServiceDismissAfterSave && productState.dismissAfterSave) {
            pendingServiceDismissAfterSave = false
            showAddDialog = false
        }
    }

    // The same rule for expense saves, driven by the expense model's flag.
    LaunchedEffect(expenseState.dismissAfterSave) {
        if (showAddDialog && pendingExpenseDismissAfterSave && expenseState.dismissAfterSave) {
            pendingExpenseDismissAfterSave = false
            showAddDialog = false
        }
    }

    // Needs both add rights and full access. The dialog is given the fact type that
    // getFactTypeForInventoryType derives from the current tab.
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

    // The arguments come in groups of three per gate: a visibility flag, a dismiss callback and a
    // success callback. The gates are, in order, stock review, delete, variant edit, bulk edit and
    // service edit.
    InventoryContentPinGates(
        userState,
        userScreenModel,
        authState,
        showReviewPinVerification,
        { showReviewPinVerification = false },
        {
            // The flag is closed before the push. Since it is saveable, leaving it set would show
            // the gate again when this screen comes back.
            showReviewPinVerification = false
            navigator.push(StockAdjustmentReviewScreen())
        },
        showDeletePinVerification,
        {
            // Cancelling the delete PIN also drops the pending items, so a later confirmation
            // cannot act on them.
            showDeletePinVerification = false
            pendingDeleteItems = emptyList()
        },
        {
            // A correct PIN only opens the confirmation dialog; nothing is deleted yet.
            showDeletePinVerification = false
            showDeleteConfirmation = true
        },
        showVariantEditPinVerification,
        {
            showVariantEditPinVerification = false
            pendingVariantEdit = null
        },
        {
            showVariantEditPinVerification = false
            // The product is read before it is cleared, so the push uses it. A null pending
            // product, as after recreation, navigates nowhere.
            pendingVariantEdit?.let { product ->
                navigator.push(ProductVariantEditScreen(product, businessType))
            }
            pendingVariantEdit = null
        },
        showBulkEditPinVerification,
        { showBulkEditPinVerification = false },
        {
            showBulkEditPinVerification = false
            // A successful bulk edit PIN only increments the token. The new value reaches the
            // catalog content through bulkEditRequestToken.
            bulkEditRequestToken++
        },
        showServiceEditPinVerification,
        {
            showServiceEditPinVerification = false
            pendingServiceEdit = null
        },
        {
            showServiceEditPinVerification = false
            // The same order as the variant gate: read the pending service, push its edit screen,
            // then clear it.
            pendingServiceEdit?.let { service ->
                navigator.push(ServiceEditScreen(service, businessType))
            }
            pendingServiceEdit = null
        }
    )

    // The dialog needs a non-empty list as well as the flag, so a restored flag with no items
    // shows nothing.
    if (showDeleteConfirmation && pendingDeleteItems.isNotEmpty()) {
        // The list is captured here, so the confirm callback deletes exactly the items the dialog
        // was built with.
        val itemsToDelete = pendingDeleteItems
        InventoryContentDeleteConfirmationDialog(
            itemsToDelete,
            {
                showDeleteConfirmation = false
                pendingDeleteItems = emptyList()
            },
            {
                // Each item goes to the model for its type. Products, variants included, go one by
                // one through DeleteProductItem. Item types other than the three listed are
                // skipped. All calls are made in one pass before the state is reset.
                itemsToDelete.forEach { item ->
                    when (item) {
                        is ProductDomain -> productScreenModel.onAction(
                            ProductAction.DeleteProductItem(item.id, businessId)
                        )
                        is RawMaterialDomain -> rawMaterialScreenModel.onAction(
                            RawMaterialAction.DeleteRawMaterial(item.id, businessId)
                        )
                        is ExpenseDomain -> expenseScreenModel.onAction(
                            ExpenseAction.DeleteExpense(businessId, item.id)
                        )
                        else -> Unit
                    }
                }
                showDeleteConfirmation = false
                pendingDeleteItems = emptyList()
                // The details sheet is closed too, since the item it shows may just have been
                // deleted.
                showInventoryBottomSheet = false
            }
        )
    }

    // Reruns whenever the pending id or the product list changes, so it waits until the edited
    // product is present in the list. If the id never matches a product, nothing happens and the
    // id stays pending.
    LaunchedEffect(pendingSheetReopenId, productItemsList) {
        val itemId = pendingSheetReopenId ?: return@LaunchedEffect
        val item = productItemsList.firstOrNull { it.id == itemId } ?: return@LaunchedEffect
        // The item is selected before the sheet opens. Both ids are then cleared, so later list
        // updates do not reopen the sheet.
        observeInventoryItem = item
        showInventoryBottomSheet = true
        pendingSheetReopenId = null
        reopenItemIdAfterEdit = null
    }

    // The sheet needs an observed item and an active user. If either is null it is not shown, even
    // while the flag is true.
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
                            // With full access, a delete from the sheet takes the same PIN and
                            // confirmation path as a table delete. Without it, the user goes to
                            // the subscription screen and nothing is queued.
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
        // Keyed on the event, so each new event starts a fresh run. showSnackbar suspends until
        // the snackbar leaves, and only then is ConsumeEvent sent. If another event replaces this
        // one first, this run is cancelled, and the new run shows and consumes its own event.
        when (val event = productState.event) {
            is ProductEvent.ShowSnackbar -> {
                snackBarHostState.showSnackbar(
                    message = event.message,
                    duration = SnackbarDuration.Short
                )
                productScreenModel.onAction(ProductAction.ConsumeEvent)
            }
            is ProductEvent.RequiresApproval -> {
                // An edit that needs approval becomes a stock adjustment request of PRODUCT type,
                // carrying the event's quantities and reason. The product event is consumed at
                // once, without a snackbar.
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

    // A submitted correction's confirmation, or why it failed.
    StockAdjustmentSnackbars(stockAdjustmentState, stockAdjustmentScreenModel, snackBarHostState)

    LaunchedEffect(rawMaterialState.event) {
        // The same handling as for product events, for the raw material model.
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
                        previousQuantity = event.previousQuantity.toDouble(),
                        requestedQuantity = event.requestedQuantity.toDouble(),
                        reason = event.reason
                    )
                )
                rawMaterialScreenModel.onAction(RawMaterialAction.ConsumeEvent)
            }
            else -> {}
        }
    }

    // The effect exists only while an error is set. Being keyed on the error, a new error restarts
    // the three second timer, and clearing the error cancels the pending dismissal.
    expenseState.error?.let { error ->
        LaunchedEffect(error) {
            delay(3000.milliseconds)
            expenseScreenModel.onAction(ExpenseAction.DismissError)
        }
    }

    // Expense and facet flow events only carry snackbar messages. Each message is shown, and the
    // event is consumed after the snackbar leaves, with the same cancellation rule as for product
    // events.
    LaunchedEffect(expenseState.event) {
        when (val event = expenseState.event) {
            is ExpenseEvent.ShowSnackbar -> {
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

// Helpers of the inventory screen. They open flows and screens behind access checks,
// export inventory data, and read and write the screen's mutable state holders.
internal fun openAddFlow(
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
    // Without full access the user is sent to the Starter subscription screen, and neither the tab
    // nor any flag changes.
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
        return
    }
    // The tab switches to the requested type first, so the list behind the add flow matches it.
    // Landscape widths open the add dialog over this screen; narrower ones push a full add screen
    // for the same type.
    selectedTypeState.selectedType = type
    if (isLandscape) showAddDialogState.showAddDialog = true
    else navigator.push(
        AddInventoryScreen(businessId, inventoryId, businessType, type)
    )
}

internal fun openCategoryManager(
    hasFullAccess: Boolean,
    navigator: Navigator,
    showCategoryManagerDialogState: MutableState<Boolean>
) {
    // The same Starter gate as the add flow. With access it only raises the category manager flag.
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
        return
    }
    showCategoryManagerDialogState.showCategoryManagerDialog = true
}

/**
 * Supplier management is gated on the Growth tier rather than Starter.
 */
private fun openSupplierManager(hasGrowthAccess: Boolean, navigator: Navigator) {
    if (!hasGrowthAccess) {
        navigator.push(SubscriptionScreen("Growth"))
    } else {
        navigator.push(SupplierManagementScreen())
    }
}

/**
 * Restock requests use the same Growth gate as suppliers.
 */
private fun openRestockRequests(hasGrowthAccess: Boolean, navigator: Navigator) {
    if (!hasGrowthAccess) {
        navigator.push(SubscriptionScreen("Growth"))
    } else {
        navigator.push(RestockRequestListScreen())
    }
}

internal fun exportInventory(
    hasGrowthAccess: Boolean,
    navigator: Navigator,
    rawMaterialsList: List<RawMaterialDomain>,
    productItemsList: List<ProductDomain>,
    categoryLabelsById: Map<String, String>,
    exportSaverLauncher: SaverResultLauncher,
    selectedType: MutableState<InventoryType>
) {
    // Export also needs Growth access, and without it nothing is built.
    if (!hasGrowthAccess) {
        navigator.push(SubscriptionScreen("Growth"))
        return
    }
    // Only the raw material and product tabs produce a workbook; any other tab yields null and
    // nothing is launched. Only the product export takes the category label map.
    val bytes = when (selectedType.value) {
        InventoryType.RAW_MATERIAL -> ExcelExporter.rawMaterialsAsExcel(rawMaterialsList)
        InventoryType.PRODUCT_ITEM -> ExcelExporter.productsAsExcel(productItemsList, categoryLabelsById)
        else -> null
    }
    bytes?.let {
        // The saver gets the bytes, a base name chosen by tab and the xls extension. Its own
        // callback handles the result.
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
 * Named views onto a state holder's value, so helpers can write, for example,
 * showAddDialogState.showAddDialog = true. Each reads and writes value and adds no logic.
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

private val State<String>.inventoryViewMode: String get() = value

internal fun requestDelete(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    items: List<InventoryDomain>
) {
    // An empty selection returns before the access check, so it neither opens the subscription
    // screen nor raises the PIN gate.
    if (items.isEmpty()) return
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
        return
    }
    // The items are stored before the gate opens. The gate's success only opens the confirmation,
    // which deletes whatever is pending at that point.
    pendingDeleteItems.pendingDeleteItems = items
    showDeletePinVerification.showDeletePinVerification = true
}

internal fun requestDeleteItem(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    item: InventoryDomain
) {
    // A single item goes through the same path as a selection of one.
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
    val products = items.filterIsInstance<ProductDomain>().filter { it.variantParentId == null }
    if (products.isNotEmpty()) {
        productScreenModel.onAction(ProductAction.DeleteProductItems(products.map { it.id }))
    }
    items.forEach { item ->
        when (item) {
            is RawMaterialDomain -> rawMaterialScreenModel.onAction(
                RawMaterialAction.DeleteRawMaterial(rawMaterialId = item.id, businessId = item.businessId)
            )

            is ProductDomain -> {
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
    snackBarScope.launch {
        if (savedFile != null) {
            snackBarHostState.showSnackbar(savedFile.name)
        }
    }
}

@JvmName("setSearchBarVisibleOf")
private fun setSearchBarVisible(searchBarVisible: MutableState<Boolean>, visible: Boolean) {
    searchBarVisible.value = visible
}

@JvmName("setSearchQueryOf")
private fun setSearchQuery(searchQuery: MutableState<String>, query: String) {
    searchQuery.value = query
}

/**
 * Internal entry points that forward to the private setters above.
 */
internal fun searchBarVisibleChanged(searchBarVisible: MutableState<Boolean>, visible: Boolean) {
    setSearchBarVisible(searchBarVisible, visible)
}

internal fun searchQueryChanged(searchQuery: MutableState<String>, query: String) {
    setSearchQuery(searchQuery, query)
}

private fun onInventoryTypeSelected(
    hasGrowthAccess: Boolean,
    navigator: Navigator,
    selectedType: MutableState<InventoryType>,
    type: InventoryType
) {
    selectedType.value = type
}

/**
 * Category picks are written into each model's browser preferences rather than kept here.
 */
private fun selectProductCategory(productScreenModel: ProductScreenModel, categoryId: String?) {
    productScreenModel.onAction(ProductAction.UpdateBrowserPreferences(categoryId = categoryId))
}

private fun selectRawMaterialCategory(rawMaterialScreenModel: RawMaterialScreenModel, categoryId: String?) {
    rawMaterialScreenModel.onAction(RawMaterialAction.UpdateBrowserPreferences(categoryId = categoryId))
}

private fun saveInventoryViewMode(scope: CoroutineScope, preferenceRepository: PreferenceRepository, mode: String) {
    // The preference write is launched on the given scope, so the caller does not suspend.
    scope.launch { saveInventoryViewModeA(preferenceRepository, mode) }
}

/**
 * Sorting and grouping apply only to the product model's preferences.
 */
internal fun updateProductSortOption(productScreenModel: ProductScreenModel, sort: String) {
    productScreenModel.onAction(ProductAction.UpdateBrowserPreferences(sortOption = sort))
}

internal fun updateProductGroupByCategory(productScreenModel: ProductScreenModel, groupByCategory: Boolean) {
    productScreenModel.onAction(ProductAction.UpdateBrowserPreferences(groupByCategory = groupByCategory))
}

internal fun updateStockFilter(
    rawMaterialScreenModel: RawMaterialScreenModel,
    productScreenModel: ProductScreenModel,
    selectedType: MutableState<InventoryType>,
    text: String
) {
    // Only the raw material tab sends the stock filter to its own model. Every other tab,
    // including expenses, updates the product model's preferences.
    if (selectedType.value == InventoryType.RAW_MATERIAL) {
        rawMaterialScreenModel.onAction(RawMaterialAction.UpdateBrowserPreferences(stockFilter = text))
    } else {
        productScreenModel.onAction(ProductAction.UpdateBrowserPreferences(stockFilter = text))
    }
}

// Supplier, restock and export actions are only offered on the product and raw material tabs.
@Composable
internal fun inventoryHeaderContent(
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
    // The header gets the restock count as a plain Int, read here so a new count recomposes this
    // function. Each callback is remembered on the inputs it captures, so it stays the same object
    // between recompositions.
    InventoryHeaderActions(
        isWide,
        canAddInventory,
        pendingRestockCount.value,
        remember(
            hasFullAccess, navigator, selectedType, isLandscape, showAddDialog, businessId, inventoryId, businessType
        ) {
            {
                // Keyed on the selectedType holder, not on its value. The lambda reads the current
                // tab at click time, so the add flow opens for whichever tab is showing.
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
            remember(hasGrowthAccess, navigator) {
                { openSupplierManager(hasGrowthAccess, navigator) }
            }
        } else {
            null
        },
        if (selectedType.value == InventoryType.PRODUCT_ITEM || selectedType.value == InventoryType.RAW_MATERIAL) {
            remember(hasGrowthAccess, navigator) {
                { openRestockRequests(hasGrowthAccess, navigator) }
            }
        } else {
            null
        },
        if (selectedType.value == InventoryType.PRODUCT_ITEM || selectedType.value == InventoryType.RAW_MATERIAL) {
            // Keyed on both lists and the label map, so a changed list produces a new lambda and
            // the export uses current data.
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
    allCategories: List<FacetFlowCategoryDomain>,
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
    availableExpenseCategories: List<Pair<String, String>>,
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
    pendingServiceEdit: MutableState<ProductDomain?>,
    pendingVariantEdit: MutableState<ProductDomain?>,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    paddingValues: PaddingValues
) {
    // The Scaffold padding goes on the outer Box, and the caller's modifier goes on the inner
    // Column.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        Column(modifier = modifier.fillMaxSize()) {
            // Dismissing stores the current pending count, as in InventoryContent. The review
            // button only raises the review PIN gate.
            if (showPendingOwnerAlert) {
                OwnerActionRequiredAlert(
                    pendingOwnerActions,
                    { dismissedPendingCount.value = pendingOwnerActions },
                    { showReviewPinVerification.value = true },
                    Modifier.padding(bottom = 12.dp)
                )
            }

            // Tab changes go through onInventoryTypeSelected, which only sets the selected type.
            HeaderSection(
                selectedType.value,
                { type -> onInventoryTypeSelected(hasGrowthAccess, navigator, selectedType, type) },
                businessType
            )

            // The filter bar shows the stock filter of the model that owns the tab. Its setter,
            // updateStockFilter, writes to that model alone.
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
                    rawMaterialState.browserPreferences.stockFilter
                } else {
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

            // A row click sets the observed item and opens the details sheet. Single and multiple
            // deletes both go through requestDelete, and the last callback opens the add flow
            // fixed to the SERVICE type.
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
                    // The item is set before the flag, so the sheet has something to show when it
                    // opens.
                    showInventoryBottomSheet.value = true
                },
                { item ->
                    onServiceItemClick(
                        hasFullAccess, navigator, businessType, pendingServiceEdit,
                        showServiceEditPinVerification, item
                    )
                },
                { product ->
                    onVariantItemClick(hasFullAccess, navigator, pendingVariantEdit, showVariantEditPinVerification, product)
                },
                { item ->
                    requestDeleteItem(hasFullAccess, navigator, pendingDeleteItems, showDeletePinVerification, item)
                },
                { selected ->
                    requestDelete(hasFullAccess, navigator, pendingDeleteItems, showDeletePinVerification, selected)
                },
                {
                    openAddFlow(
                        hasFullAccess, navigator, isLandscape, businessId, inventoryId, businessType,
                        selectedType, showAddDialog, InventoryType.SERVICE
                    )
                }
            )
        }
    }
}

@Composable
internal fun BoxWithConstraintsScope.inventoryBoxContent(
    focusManager: FocusManager,
    modifier: Modifier,
    searchBarVisible: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    productState: ProductUiState,
    rawMaterialState: RawMaterialUiState,
    productScreenModel: ProductScreenModel,
    selectedType: MutableState<InventoryType>,
    rawMaterialScreenModel: RawMaterialScreenModel,
    hasGrowthAccess: Boolean,
    navigator: Navigator,
    exportSaverLauncher: SaverResultLauncher,
    canAddInventory: Boolean,
    hasFullAccess: Boolean,
    showAddDialog: MutableState<Boolean>,
    businessId: String,
    inventoryId: String,
    businessType: BusinessType,
    showCategoryManagerDialog: MutableState<Boolean>,
    pendingRestockCount: State<Int>,
    snackBarHostState: SnackbarHostState,
    activeBulkCategoryId: String?,
    showBulkEditPinVerification: MutableState<Boolean>,
    productLabel: String,
    isBulkEditing: MutableState<Boolean>,
    isFabExpanded: MutableState<Boolean>,
    showPendingOwnerAlert: Boolean,
    pendingOwnerActions: Int,
    dismissedPendingCount: MutableState<Int>,
    showReviewPinVerification: MutableState<Boolean>,
    allCategories: List<FacetFlowCategoryDomain>,
    facetFlowState: FacetFlowUiState,
    selectedProductCategoryId: String?,
    allCategoryProductCounts: Map<String, Int>,
    uncategorizedProductCount: Int,
    selectedRawMaterialCategoryId: String?,
    allCategoryRawMaterialCounts: Map<String, Int>,
    uncategorizedRawMaterialCount: Int,
    scope: CoroutineScope,
    preferenceRepository: PreferenceRepository,
    isLoadingForSelectedType: Boolean,
    visibleItems: List<InventoryDomain>,
    items: List<InventoryDomain>,
    availableExpenseCategories: List<Pair<String, String>>,
    hasUncategorizedExpenses: Boolean,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    showServiceEditPinVerification: MutableState<Boolean>,
    showVariantEditPinVerification: MutableState<Boolean>,
    showDeletePinVerification: MutableState<Boolean>,
    rawMaterialsList: List<RawMaterialDomain>,
    productItemsList: List<ProductDomain>,
    productSearchExpanded: MutableState<Boolean>,
    rawMaterialSearchExpanded: MutableState<Boolean>,
    inventoryViewMode: State<String>,
    bulkEditRequestToken: MutableIntState,
    categoryLabelsById: Map<String, String>,
    selectedExpenseCategoryId: MutableState<String?>,
    selectedExpenseDateRange: MutableState<ExpenseDateRangeFilter>,
    observeInventoryItem: MutableState<InventoryDomain?>,
    showInventoryBottomSheet: MutableState<Boolean>,
    pendingServiceEdit: MutableState<ProductDomain?>,
    pendingVariantEdit: MutableState<ProductDomain?>,
    pendingDeleteItems: MutableState<List<InventoryDomain>>
) {
    // Width breakpoints: 600 dp and up counts as landscape, and 1100 dp and up as wide. Example:
    // at 800 dp the add flow opens a dialog, and isWide is false.
    val isLandscape = maxWidth >= 600.dp
    val isWide = maxWidth >= 1100.dp
    // Tapping anywhere on the screen clears the current focus.
    val handleClearFocus = remember(focusManager) {
        // Remembered per focus manager, so the pointerInput modifier below, keyed on Unit, keeps
        // one handler.
        PointerInputEventHandler {
            detectTapGestures(onTap = { focusManager.clearFocus() })
        }
    }

    // The Scaffold splits the screen into top bar, snackbar host, floating actions and body. The
    // body receives the Scaffold's padding.
    Scaffold(
        modifier = Modifier.pointerInput(Unit, handleClearFocus),
        topBar = {
            inventoryContentBody(
                isLandscape = isLandscape,
                searchBarVisible = searchBarVisible,
                searchQuery = searchQuery,
                productState = productState,
                rawMaterialState = rawMaterialState,
                productScreenModel = productScreenModel,
                selectedType = selectedType,
                rawMaterialScreenModel = rawMaterialScreenModel,
                hasGrowthAccess = hasGrowthAccess,
                navigator = navigator,
                rawMaterialsList = rawMaterialsList,
                productItemsList = productItemsList,
                categoryLabelsById = categoryLabelsById,
                exportSaverLauncher = exportSaverLauncher,
                isWide = isWide,
                canAddInventory = canAddInventory,
                hasFullAccess = hasFullAccess,
                showAddDialog = showAddDialog,
                businessId = businessId,
                inventoryId = inventoryId,
                businessType = businessType,
                showCategoryManagerDialog = showCategoryManagerDialog,
                pendingRestockCount = pendingRestockCount,
            )
        },
        snackbarHost = { inventorySnackbarHost(snackBarHostState = snackBarHostState) },
        floatingActionButton = {
            inventoryFloatingActions(
                isLandscape = isLandscape,
                activeBulkCategoryId = activeBulkCategoryId,
                canAddInventory = canAddInventory,
                hasFullAccess = hasFullAccess,
                showBulkEditPinVerification = showBulkEditPinVerification,
                navigator = navigator,
                showCategoryManagerDialog = showCategoryManagerDialog,
                hasGrowthAccess = hasGrowthAccess,
                productLabel = productLabel,
                businessType = businessType,
                selectedType = selectedType,
                showAddDialog = showAddDialog,
                businessId = businessId,
                inventoryId = inventoryId,
                isBulkEditing = isBulkEditing,
                isFabExpanded = isFabExpanded,
                pendingRestockCount = pendingRestockCount,
            )
        },
        content = { paddingValues ->
            InventoryContentBody(
                modifier = modifier,
                showPendingOwnerAlert = showPendingOwnerAlert,
                pendingOwnerActions = pendingOwnerActions,
                dismissedPendingCount = dismissedPendingCount,
                showReviewPinVerification = showReviewPinVerification,
                hasGrowthAccess = hasGrowthAccess,
                navigator = navigator,
                selectedType = selectedType,
                businessType = businessType,
                isLandscape = isLandscape,
                searchQuery = searchQuery,
                allCategories = allCategories,
                facetFlowState = facetFlowState,
                selectedProductCategoryId = selectedProductCategoryId,
                allCategoryProductCounts = allCategoryProductCounts,
                uncategorizedProductCount = uncategorizedProductCount,
                productScreenModel = productScreenModel,
                selectedRawMaterialCategoryId = selectedRawMaterialCategoryId,
                allCategoryRawMaterialCounts = allCategoryRawMaterialCounts,
                uncategorizedRawMaterialCount = uncategorizedRawMaterialCount,
                rawMaterialScreenModel = rawMaterialScreenModel,
                activeBulkCategoryId = activeBulkCategoryId,
                showBulkEditPinVerification = showBulkEditPinVerification,
                productState = productState,
                rawMaterialState = rawMaterialState,
                scope = scope,
                preferenceRepository = preferenceRepository,
                isLoadingForSelectedType = isLoadingForSelectedType,
                visibleItems = visibleItems,
                items = items,
                isBulkEditing = isBulkEditing,
                categoryLabelsById = categoryLabelsById,
                availableExpenseCategories = availableExpenseCategories,
                hasUncategorizedExpenses = hasUncategorizedExpenses,
                userScreenModel = userScreenModel,
                authState = authState,
                hasFullAccess = hasFullAccess,
                showServiceEditPinVerification = showServiceEditPinVerification,
                showVariantEditPinVerification = showVariantEditPinVerification,
                showDeletePinVerification = showDeletePinVerification,
                showAddDialog = showAddDialog,
                businessId = businessId,
                inventoryId = inventoryId,
                productSearchExpanded = productSearchExpanded,
                rawMaterialSearchExpanded = rawMaterialSearchExpanded,
                inventoryViewMode = inventoryViewMode,
                bulkEditRequestToken = bulkEditRequestToken,
                selectedExpenseCategoryId = selectedExpenseCategoryId,
                selectedExpenseDateRange = selectedExpenseDateRange,
                observeInventoryItem = observeInventoryItem,
                showInventoryBottomSheet = showInventoryBottomSheet,
                pendingServiceEdit = pendingServiceEdit,
                pendingVariantEdit = pendingVariantEdit,
                pendingDeleteItems = pendingDeleteItems,
                paddingValues = paddingValues
            )
        }
    )
}

private fun onReviewStockTrackerClick(
    navigator: Navigator,
    showReviewPinVerification: MutableState<Boolean>
) {
    showReviewPinVerification.value = false
    navigator.push(StockTrackerScreen())
}

private fun onVariantEditConfirmed(
    navigator: Navigator,
    businessType: BusinessType,
    pendingVariantEdit: MutableState<ProductDomain?>,
    showVariantEditPinVerification: MutableState<Boolean>
) {
    val product = pendingVariantEdit.value
    showVariantEditPinVerification.value = false
    pendingVariantEdit.value = null
    product?.let {
        navigator.push(
            EditProductScreen(
                productId = it.id,
                businessId = it.businessId,
                businessType = businessType
            )
        )
    }
}

private fun onServiceEditConfirmed(
    navigator: Navigator,
    businessType: BusinessType,
    pendingServiceEdit: MutableState<ProductDomain?>,
    showServiceEditPinVerification: MutableState<Boolean>
) {
    val service = pendingServiceEdit.value
    showServiceEditPinVerification.value = false
    pendingServiceEdit.value = null
    service?.let {
        navigator.push(
            EditProductScreen(
                productId = it.id,
                businessId = it.businessId,
                businessType = businessType
            )
        )
    }
}

private fun onDeleteConfirmed(
    items: List<InventoryDomain>,
    productScreenModel: ProductScreenModel,
    rawMaterialScreenModel: RawMaterialScreenModel,
    expenseScreenModel: ExpenseScreenModel,
    businessId: String?,
    showDeleteConfirmation: MutableState<Boolean>,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showInventoryBottomSheet: MutableState<Boolean>
) {
    performDelete(
        productScreenModel = productScreenModel,
        rawMaterialScreenModel = rawMaterialScreenModel,
        expenseScreenModel = expenseScreenModel,
        businessId = businessId.orEmpty(),
        items = items
    )
    showDeleteConfirmation.value = false
    pendingDeleteItems.value = emptyList()
    showInventoryBottomSheet.value = false
}

private fun onDeleteDialogChanged(showDeleteDialog: MutableState<Boolean>, value: Boolean) {
    showDeleteDialog.value = value
}

private fun onItemObserved(observeInventoryItem: MutableState<InventoryDomain?>, item: InventoryDomain) {
    observeInventoryItem.value = item
}

private fun onItemDeleteRequested(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    item: InventoryDomain
) {
    requestDeleteItem(
        hasFullAccess = hasFullAccess,
        navigator = navigator,
        pendingDeleteItems = pendingDeleteItems,
        showDeletePinVerification = showDeletePinVerification,
        item = item
    )
}

private fun onItemEditReopened(reopenItemIdAfterEdit: MutableState<String?>, item: InventoryDomain) {
    reopenItemIdAfterEdit.value = item.id
}

