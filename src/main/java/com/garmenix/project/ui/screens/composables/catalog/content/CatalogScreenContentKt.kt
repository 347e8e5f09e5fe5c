/*
 * Lays out the catalog screen inside a BoxWithConstraintsScope: it derives two width breakpoints,
 * builds a printer status slot and a product browser slot, and passes them to a Scaffold whose top
 * bar and content come from other composables, followed by the overlay dialogs. The MutableState
 * holders for search, the services toggle, the variant picker, the amount pad, the pending price
 * tier, the barcode scanner and the sales cap sheet belong to the caller. This code reads and
 * writes them, so the browser that sets a holder and the overlay that reads it share one value.
 * User events become CatalogAction or ProductAction values sent through each model's onAction.
 * Category navigation follows one rule: choosing a flow clears the path, choosing a category
 * appends to it, and choosing a breadcrumb level cuts the path back to that level.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.supportsKitchenRoles
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogOrderCustomerActions
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.catalog.content.utils.findCategoryName
import com.garmenix.project.ui.screens.composables.catalog.printer.PrinterQuickSheetModel
import com.garmenix.project.ui.screens.composables.catalog.printer.PrinterStatusButton
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.storesettings.StoreSettingsScreen
import com.garmenix.project.ui.screens.user.UserUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors for the catalog screen's remembered values, the action helpers
// that forward user events to the catalog and product models, and the printer
// status section shown in the catalog content.

private fun ShowBarcodeScanner(state: MutableState<Boolean>): Boolean = state.value

/**
 * Each holder has two overloads with the same name. The one-argument form reads the holder and the
 * two-argument form writes it, and a write recomposes every composable that read the value.
 */
private fun ShowBarcodeScanner(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * A non-null product here is what the overlay dialogs receive as the variant picker's product, and
 * their dismiss callback writes null.
 */
private fun VariantPickerProduct(state: MutableState<ProductDomain?>): ProductDomain? = state.value

private fun VariantPickerProduct(state: MutableState<ProductDomain?>, value: ProductDomain?) { state.value = value }

/**
 * Works the same way for the amount pad: a non-null product is passed to the overlay, and
 * dismissing writes null back.
 */
private fun AmountPadProduct(state: MutableState<ProductDomain?>): ProductDomain? = state.value

private fun AmountPadProduct(state: MutableState<ProductDomain?>, value: ProductDomain?) { state.value = value }

private fun ShowSalesCapSheet(state: MutableState<Boolean>): Boolean = state.value

private fun ShowSalesCapSheet(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun SearchExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun SearchExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun SearchQuery(state: MutableState<String>): String = state.value

private fun SearchQuery(state: MutableState<String>, value: String) { state.value = value }

/**
 * A non-null tier is the change waiting in the overlay dialogs, and the dismiss callback clears it
 * by writing null.
 */
private fun PendingPriceTierChange(state: MutableState<PriceTier?>): PriceTier? = state.value

private fun PendingPriceTierChange(state: MutableState<PriceTier?>, value: PriceTier?) { state.value = value }

private fun ShowServices(state: MutableState<Boolean>): Boolean = state.value

private fun ShowServices(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Internal so the top bar can take it as a method reference; a null flow means no flow is
 * selected.
 */
internal fun CatalogScreenModel.setSelectedFlow(flow: FacetFlowDomain?) {
    onAction(CatalogAction.SetSelectedFlow(flow))
}

/**
 * The list runs from the root category to the deepest level chosen, and each change replaces the
 * whole path.
 */
internal fun CatalogScreenModel.setCategoryPath(path: List<FacetFlowCategoryDomain>) {
    onAction(CatalogAction.SetCategoryPath(path))
}

@Composable
private fun PrinterStatusSection(
    catalogState: CatalogUiState,
    businessId: String?,
    activeBusiness: BusinessDomain,
    canOpenStoreSettings: Boolean,
    isLargeScreen: Boolean,
    navigator: Navigator,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Remembered so the callbacks keep their identity across recompositions.
    val onOpenStoreSettings = remember(navigator) {
        { navigator.push(StoreSettingsScreen(openPrinter = true)) }
    }
    // showSnackbar suspends until the snackbar is dismissed, so it runs in a launched coroutine
    // and the callback returns at once; the declared Unit return type discards the Job.
    val onMessage: (String) -> Unit = remember(scope, snackbarHostState) {
        { msg: String -> scope.launch { snackbarHostState.showSnackbar(msg) } }
    }
    // The arguments are positional. A null businessId becomes an empty string through orEmpty, and
    // the seventh argument is true whenever the width is below 840 dp.
    PrinterStatusButton(
        PrinterQuickSheetModel(
            catalogState.printerConfig,
            businessId.orEmpty(),
            activeBusiness.name,
            catalogState.documentSettings,
            canOpenStoreSettings,
            !isLargeScreen,
            onOpenStoreSettings,
            onMessage,
        ),
    )
}

/**
 * When businessId is null nothing is dispatched, so the delete request is dropped without any
 * message.
 */
private fun CatalogScreenModel.deleteOrder(businessId: String?, orderId: String) {
    businessId?.let {
        onAction(CatalogAction.DeleteOrder(orderId, it))
    }
}

/**
 * Cuts the path back to the chosen breadcrumb level, counted from zero.
 */
private fun CatalogScreenModel.updateCategoryPath(
    categoryPath: List<FacetFlowCategoryDomain>,
    index: Int,
) {
    // Keeps the elements at indices 0 through index. For example, a path [A, B, C] with index 1
    // becomes [A, B]. An index past the end keeps the whole path, and index -1 clears it.
    setCategoryPath(categoryPath.take(index + 1))
}

/**
 * The steps run in this order: leave services mode, set the flow, then clear the path, because a
 * path built under the previous flow has no meaning under the new one.
 */
private fun CatalogScreenModel.selectFlow(showServices: MutableState<Boolean>, flow: FacetFlowDomain) {
    ShowServices(showServices, false)
    setSelectedFlow(flow)
    setCategoryPath(emptyList())
}

private fun CatalogScreenModel.appendCategory(
    categoryPath: List<FacetFlowCategoryDomain>,
    category: FacetFlowCategoryDomain,
) {
    // Builds a new list instead of changing the current one, so [A] with B becomes [A, B].
    setCategoryPath(categoryPath + category)
}

/**
 * The amount is passed through unchanged as a Double, and the catalog model decides what that
 * value means for the order.
 */
private fun CatalogScreenModel.updateProductQuantity(
    product: ProductDomain,
    quantity: Double,
) {
    onAction(CatalogAction.UpdateProduct(product, quantity))
}

/**
 * Same as updateProductQuantity, but the count applies to one selling unit of the product.
 */
private fun CatalogScreenModel.updateSellingUnitCount(
    product: ProductDomain,
    unit: ProductSellingUnitDomain,
    count: Double,
) {
    onAction(CatalogAction.UpdateSellingUnit(product, unit, count))
}

/**
 * The argument is used as a product id for ToggleFavorite.
 */
private fun ProductScreenModel.toggleFavorite(productId: String) {
    onAction(ProductAction.ToggleFavorite(productId))
}

/**
 * The mode string is sent to be saved exactly as received.
 */
private fun CatalogScreenModel.updateProductListDisplayMode(mode: String) {
    onAction(CatalogAction.SaveProductListDisplayMode(mode))
}

/**
 * Puts the category lookup on the state so a lambda can call it with only an id.
 */
private fun FacetFlowUiState.categoryName(categoryId: String): String {
    return findCategoryName(this, categoryId)
}

// Updates the local toggle and persists the chosen catalog item type.
internal fun CatalogScreenModel.setShowServices(showServices: MutableState<Boolean>, show: Boolean) {
    ShowServices(showServices, show)
    // The saved item type is the string "services" when show is true and "products" otherwise.
    onAction(CatalogAction.SaveCatalogItemType(if (show) "services" else "products"))
}

/**
 * Unlike setShowServices, this also clears the selected flow and the category path, so switching
 * between products and services always starts from the top level.
 */
private fun CatalogScreenModel.toggleServices(showServices: MutableState<Boolean>, show: Boolean) {
    setShowServices(showServices, show)
    setSelectedFlow(null)
    setCategoryPath(emptyList())
}

// Body of the catalog screen: remembers the callbacks and hands everything to CatalogContent.
@Composable
private fun CatalogScreenContentBody(
    businessType: BusinessType,
    productState: ProductUiState,
    catalogState: CatalogUiState,
    onCustomerSelected: (String) -> Unit,
    businessId: String?,
    catalogScreenModel: CatalogScreenModel,
    selectedFlow: FacetFlowDomain?,
    categoryPath: List<FacetFlowCategoryDomain>,
    isLargeScreen: Boolean,
    isTablet: Boolean,
    productFlows: List<FacetFlowDomain>,
    availableCategories: List<FacetFlowCategoryDomain>,
    categoryCounts: Map<FacetFlowCategoryDomain, Int>,
    tierFilteredProducts: List<ProductDomain>,
    currentPriceTier: PriceTier,
    pricedCaption: String?,
    productScreenModel: ProductScreenModel,
    facetFlowState: FacetFlowUiState,
    areCategoriesLoadingState: Boolean,
    canSwitchItemType: Boolean,
    searchQuery: MutableState<String>,
    showServices: MutableState<Boolean>,
    variantPickerProduct: MutableState<ProductDomain?>,
    amountPadProduct: MutableState<ProductDomain?>
) {
    // Worked out on every recomposition from the business type, then passed last to
    // CatalogContent.
    val supportsKitchenRoles = businessType.supportsKitchenRoles()
    // Reading these holders' values here makes this composable recompose when search text or the
    // services toggle changes.
    val query = searchQuery.value
    val isLoading = productState.isLoading
    val isShowingServices = showServices.value

    // Keyed on businessId so the lambda always deletes under the current business. The lambda
    // receives an order id and forwards it to deleteOrder.
    val onBusinessInput = remember(businessId, catalogScreenModel) {
        { orderId: String -> catalogScreenModel.deleteOrder(businessId, orderId) }
    }
    val onRequestNewOrder = remember(catalogScreenModel) {
        { catalogScreenModel.onAction(CatalogAction.RequestNewOrder) }
    }
    // Writes showServices directly instead of calling setShowServices, so unlike toggleServices
    // this reset sends no SaveCatalogItemType action.
    val onResetFlow = remember(catalogScreenModel) {
        {
            showServices.value = false
            catalogScreenModel.setSelectedFlow(null)
            catalogScreenModel.setCategoryPath(emptyList())
        }
    }
    val onResetCategories = remember(catalogScreenModel) {
        { catalogScreenModel.setCategoryPath(emptyList()) }
    }
    // Keyed on categoryPath because the lambda captures the list itself; a new path gives a new
    // lambda that cuts back the current path.
    val onCategoryLevelSelected = remember(catalogScreenModel, categoryPath) {
        { index: Int -> catalogScreenModel.updateCategoryPath(categoryPath, index) }
    }
    // Captures the showServices holder, not its value, so choosing a flow turns services off in
    // the same state that the other callbacks use.
    val onFlowSelected = remember(catalogScreenModel) {
        { flow: FacetFlowDomain -> catalogScreenModel.selectFlow(showServices, flow) }
    }
    // Keyed on categoryPath for the same reason as onCategoryLevelSelected, so each category is
    // appended to the latest path.
    val onCategorySelected = remember(catalogScreenModel, categoryPath) {
        { category: FacetFlowCategoryDomain -> catalogScreenModel.appendCategory(categoryPath, category) }
    }
    val onProductAdded = remember(catalogScreenModel) {
        { product: ProductDomain, amount: Double -> catalogScreenModel.updateProductQuantity(product, amount) }
    }
    val onProductUnitAdded = remember(catalogScreenModel) {
        { product: ProductDomain, unit: ProductSellingUnitDomain, amount: Double ->
            catalogScreenModel.updateSellingUnitCount(product, unit, amount)
        }
    }
    // Remembered without keys, so the lambda is created once. It stores the tapped product in the
    // holder, which the overlay dialogs in CatalogScreenBody read.
    val onShowVariantPicker = remember {
        { product: ProductDomain -> VariantPickerProduct(variantPickerProduct, product) }
    }
    val onShowAmountPad = remember {
        { product: ProductDomain -> AmountPadProduct(amountPadProduct, product) }
    }
    // The string received here is forwarded as the product id whose favorite flag is toggled.
    val onProductInput = remember(productScreenModel) {
        { text: String -> productScreenModel.toggleFavorite(text) }
    }
    val onCatalogInput = remember(catalogScreenModel) {
        { text: String -> catalogScreenModel.updateProductListDisplayMode(text) }
    }
    // Keyed on facetFlowState so the lookup searches the categories currently loaded and returns
    // the found name.
    val onFacetFlowInput = remember(facetFlowState) {
        { text: String -> facetFlowState.categoryName(text) }
    }
    // Goes through toggleServices, so switching the item type from the product browser also resets
    // the flow and the path.
    val onShowServicesChanged = remember(catalogScreenModel) {
        { value: Boolean -> catalogScreenModel.toggleServices(showServices, value) }
    }

    // Every argument is positional, so the order must match CatalogContent's parameters; two
    // lambdas of the same type placed in each other's slot would still compile.
    CatalogContent(
        catalogState,
        onCustomerSelected,
        onBusinessInput,
        onRequestNewOrder,
        selectedFlow,
        categoryPath,
        onResetFlow,
        onResetCategories,
        onCategoryLevelSelected,
        isLargeScreen,
        isTablet,
        productFlows,
        onFlowSelected,
        availableCategories,
        categoryCounts,
        onCategorySelected,
        tierFilteredProducts,
        currentPriceTier,
        pricedCaption,
        onProductAdded,
        onProductUnitAdded,
        onShowVariantPicker,
        onShowAmountPad,
        onProductInput,
        onCatalogInput,
        query,
        isLoading,
        onFacetFlowInput,
        areCategoriesLoadingState,
        isShowingServices,
        canSwitchItemType,
        onShowServicesChanged,
        supportsKitchenRoles
    )
}

// This file holds one part of the catalog screen content. It builds the top bar's
// callbacks and state and passes them to the catalog top bar.
@Composable
private fun catalogScreenContentLambda38_4(
    catalogState: CatalogUiState,
    businessType: BusinessType,
    isLargeScreen: Boolean,
    selectedFlow: FacetFlowDomain?,
    categoryPath: List<FacetFlowCategoryDomain>,
    currentOrder: OrderDomain?,
    currentOrderHasItems: Boolean,
    canSwitchItemType: Boolean,
    currentUserId: String?,
    businessId: String?,
    catalogScreenModel: CatalogScreenModel,
    printerStatusButton: @Composable () -> Unit,
    showServices: MutableState<Boolean>,
    searchExpanded: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    pendingPriceTierChange: MutableState<PriceTier?>,
    showBarcodeScanner: MutableState<Boolean>,
) {
    // These lambdas are not remembered, so each recomposition creates new ones. onSetShowServices
    // calls setShowServices, which keeps the flow and path. onShowBarcodeScanner can only open the
    // scanner; the overlay's change callback closes it.
    CatalogContentTopBar(
        catalogState = catalogState,
        businessType = businessType,
        isLargeScreen = isLargeScreen,
        selectedFlow = selectedFlow,
        categoryPath = categoryPath,
        showServices = showServices.value,
        searchExpanded = searchExpanded.value,
        onSearchExpandedChange = { value -> searchExpanded.value = value },
        searchQuery = searchQuery.value,
        onSearchQueryChange = { searchQuery.value = it },
        currentOrder = currentOrder,
        currentOrderHasItems = currentOrderHasItems,
        canSwitchItemType = canSwitchItemType,
        currentUserId = currentUserId,
        businessId = businessId,
        onAction = catalogScreenModel::onAction,
        onSetSelectedFlow = catalogScreenModel::setSelectedFlow,
        onSetCategoryPath = catalogScreenModel::setCategoryPath,
        onSetShowServices = { enabled -> catalogScreenModel.setShowServices(showServices, enabled) },
        onPendingPriceTierChange = { pendingPriceTierChange.value = it },
        onShowBarcodeScanner = { showBarcodeScanner.value = true },
        printerStatusButton = printerStatusButton,
    )
}

/**
 * Builds the full catalog layout from state that the caller owns and holds. Breakpoints come from
 * the box's maxWidth, and the remembered permission check controls whether the printer sheet can
 * open store settings.
 */
@Composable
internal fun BoxWithConstraintsScope.CatalogScreenBody(
    userState: UserUiState,
    focusManager: FocusManager,
    catalogState: CatalogUiState,
    productState: ProductUiState,
    catalogScreenModel: CatalogScreenModel,
    navigator: Navigator,
    snackbarHostState: SnackbarHostState,
    allProducts: List<ProductDomain>,
    currentPriceTier: PriceTier,
    businessId: String?,
    activeBusiness: BusinessDomain,
    scope: CoroutineScope,
    businessType: BusinessType,
    onCustomerSelected: (String) -> Unit,
    selectedFlow: FacetFlowDomain?,
    categoryPath: List<FacetFlowCategoryDomain>,
    productFlows: List<FacetFlowDomain>,
    availableCategories: List<FacetFlowCategoryDomain>,
    categoryCounts: Map<FacetFlowCategoryDomain, Int>,
    tierFilteredProducts: List<ProductDomain>,
    pricedCaption: String?,
    productScreenModel: ProductScreenModel,
    facetFlowState: FacetFlowUiState,
    areCategoriesLoadingState: Boolean,
    canSwitchItemType: Boolean,
    searchQuery: MutableState<String>,
    showServices: MutableState<Boolean>,
    variantPickerProduct: MutableState<ProductDomain?>,
    amountPadProduct: MutableState<ProductDomain?>,
    currentOrder: OrderDomain?,
    currentOrderHasItems: Boolean,
    currentUserId: String?,
    searchExpanded: MutableState<Boolean>,
    pendingPriceTierChange: MutableState<PriceTier?>,
    showBarcodeScanner: MutableState<Boolean>,
    modifier: Modifier,
    completeOrder: (OrderDomain) -> Unit,
    paymentScreenModel: PaymentScreenModel,
    paymentState: PaymentUiState,
    isMpesaConfigured: Boolean,
    mpesaUnavailableMessage: String?,
    onCompletedPaymentReceiptPrompt: (OrderDomain) -> Unit,
    customerActions: CatalogOrderCustomerActions,
    showSalesCapSheet: MutableState<Boolean>,
) {
    // For example, a 700 dp wide box gives isLargeScreen false and isTablet true, and a 900 dp box
    // makes both true.
    val isLargeScreen = maxWidth >= 840.dp

    // Store settings are reachable only when the active user's role may update the business.
    val canOpenStoreSettings = remember(userState.currentActiveUser, userState.rolesCache) {
        // The result is false when there is no active user, the user has no roleId, or the role is
        // missing from rolesCache. AccessManagerUseCase is created again only when the user or the
        // cache changes.
        userState.currentActiveUser?.roleId?.let { roleId ->
            userState.rolesCache[roleId]?.let { role ->
                AccessManagerUseCase().canPerformAction(role, AccessAction.SETTINGS_UPDATE_BUSINESS)
            }
        } ?: false
    }

    // The same slot goes to both the top bar and the screen content, so the printer button can
    // appear in either place using the same permission and width values.
    val printerStatusButton: @Composable () -> Unit = {
        PrinterStatusSection(
            catalogState,
            businessId,
            activeBusiness,
            canOpenStoreSettings,
            isLargeScreen,
            navigator,
            scope,
            snackbarHostState
        )
    }

    // Worked out separately from isLargeScreen, and only passed into the product browser.
    val isTablet = maxWidth >= 600.dp

    // Passed as a slot to CatalogScreenContent, which decides where the browser is composed; all
    // its state comes from the holders and values listed here.
    val productBrowser: @Composable () -> Unit = {
        CatalogScreenContentBody(
            businessType,
            productState,
            catalogState,
            onCustomerSelected,
            businessId,
            catalogScreenModel,
            selectedFlow,
            categoryPath,
            isLargeScreen,
            isTablet,
            productFlows,
            availableCategories,
            categoryCounts,
            tierFilteredProducts,
            currentPriceTier,
            pricedCaption,
            productScreenModel,
            facetFlowState,
            areCategoriesLoadingState,
            canSwitchItemType,
            searchQuery,
            showServices,
            variantPickerProduct,
            amountPadProduct
        )
    }

    // The Scaffold uses a fresh Modifier with the tap handler, while the caller's modifier is
    // given to CatalogScreenContent.
    Scaffold(
        // Tapping outside an input clears focus.
        modifier = Modifier.pointerInput(Unit) {
            // The key Unit installs the gesture handler once and never restarts it across
            // recompositions.
            detectTapGestures(onTap = { focusManager.clearFocus() })
        },
        topBar = {
            catalogScreenContentLambda38_4(
                catalogState,
                businessType,
                isLargeScreen,
                selectedFlow,
                categoryPath,
                currentOrder,
                currentOrderHasItems,
                canSwitchItemType,
                currentUserId,
                businessId,
                catalogScreenModel,
                printerStatusButton,
                showServices,
                searchExpanded,
                searchQuery,
                pendingPriceTierChange,
                showBarcodeScanner
            )
        },
        content = { paddingValues ->
            CatalogScreenContent(
                padding = paddingValues,
                modifier = modifier,
                businessType = businessType,
                catalogState = catalogState,
                allProducts = allProducts,
                catalogScreenModel = catalogScreenModel,
                snackbarHostState = snackbarHostState,
                completeOrder = completeOrder,
                paymentScreenModel = paymentScreenModel,
                printerStatusButton = printerStatusButton,
                isLargeScreen = isLargeScreen,
                paymentState = paymentState,
                businessId = businessId,
                isMpesaConfigured = isMpesaConfigured,
                mpesaUnavailableMessage = mpesaUnavailableMessage,
                onCompletedPaymentReceiptPrompt = onCompletedPaymentReceiptPrompt,
                customerActions = customerActions,
                productBrowser = productBrowser,
                showSalesCapSheet = showSalesCapSheet,
            )
        }
    )

    // Overlay dialogs: sales cap sheet, variant picker, amount pad,
    // price tier confirmation and barcode scanner.
    CatalogOverlayDialogs(
        catalogState = catalogState,
        productState = productState,
        catalogScreenModel = catalogScreenModel,
        navigator = navigator,
        snackbarHostState = snackbarHostState,
        allProducts = allProducts,
        currentPriceTier = currentPriceTier,
        showSalesCapSheet = showSalesCapSheet.value,
        onDismissSalesCapSheet = { showSalesCapSheet.value = false },
        variantPickerProduct = variantPickerProduct.value,
        onDismissVariantPicker = { variantPickerProduct.value = null },
        amountPadProduct = amountPadProduct.value,
        onDismissAmountPad = { amountPadProduct.value = null },
        pendingPriceTierChange = PendingPriceTierChange(pendingPriceTierChange),
        onDismissPendingPriceTierChange = { PendingPriceTierChange(pendingPriceTierChange, null) },
        showBarcodeScanner = ShowBarcodeScanner(showBarcodeScanner),
        onShowBarcodeScannerChange = { ShowBarcodeScanner(showBarcodeScanner, it) }
    )
}

