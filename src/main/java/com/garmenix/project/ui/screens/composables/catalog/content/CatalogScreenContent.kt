/*
 * Builds the catalog selling screen in two stages. The first CatalogScreenContent reads products,
 * facet flows, the current order and M-Pesa availability, and keeps local search, toggle and
 * dialog state. It narrows the product list in order: item type and category scope, then price
 * tier. It then hands everything to CatalogScreenBody. The second overload takes a ready product
 * browser slot and picks a layout from order-state resolution, business type, screen size and the
 * active customer, and shows a snackbar for each order event. The two share MutableState holders
 * such as showSalesCapSheet, which the second sets from payment callbacks.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.isMpesaAvailableForPayments
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.catalog.CatalogOrderCustomerActions
import com.garmenix.project.ui.screens.catalog.CatalogOrderEvent
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.catalog.currentCatalogOrder
import com.garmenix.project.ui.screens.composables.catalog.content.utils.areCategoriesLoading
import com.garmenix.project.ui.screens.composables.catalog.content.utils.availableCategoriesFor
import com.garmenix.project.ui.screens.composables.catalog.content.utils.catalogSnapshot
import com.garmenix.project.ui.screens.composables.catalog.content.utils.categoryCountsFor
import com.garmenix.project.ui.screens.composables.catalog.content.utils.categoryScopedProductsFor
import com.garmenix.project.ui.screens.composables.catalog.content.utils.pricedCaptionFor
import com.garmenix.project.ui.screens.composables.catalog.content.utils.productFlowsOf
import com.garmenix.project.ui.screens.composables.catalog.content.utils.resolveOrderById
import com.garmenix.project.ui.screens.composables.catalog.content.utils.tierFilteredProductsOf
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentAction
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.composables.inventory.utils.matchesInventorySearch
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.onboarding.CATALOG_CHECKOUT_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget
import com.garmenix.project.ui.screens.user.UserUiState
import org.koin.compose.koinInject

/**
 * Gathers catalog state, derives the filtered product views and passes them to CatalogScreenBody;
 * the snackbar host is emitted after the body, in the same parent.
 */
@Composable
internal fun CatalogScreenContent(
    modifier: Modifier = Modifier,
    productState: ProductUiState,
    facetFlowState: FacetFlowUiState,
    catalogState: CatalogUiState,
    onCustomerSelected: (String?) -> Unit,
    completeOrder: (OrderDomain) -> Unit,
    paymentState: PaymentUiState,
    businessId: String?,
    activeBusiness: BusinessDomain,
    businessType: BusinessType,
    authState: AuthenticationUiState,
    paymentScreenModel: PaymentScreenModel,
    productScreenModel: ProductScreenModel,
    userState: UserUiState,
    catalogScreenModel: CatalogScreenModel,
    onCompletedPaymentReceiptPrompt: (OrderDomain) -> Unit,
    externalSnackbarHostState: SnackbarHostState? = null,
    customerActions: CatalogOrderCustomerActions = CatalogOrderCustomerActions(),
) {
    val analyticsTracker: AnalyticsTracker = koinInject()
      val currentActiveUser = userState.currentActiveUser
    // Falls back to the authentication state's user id when no active user profile is loaded; the
    // value can still be null if both are absent.
    val currentUserId = currentActiveUser?.userId ?: authState.currentUserId

    // currentOrThrow throws when no Voyager navigator is provided, so this composable must run
    // inside a Navigator.
    val navigator = LocalNavigator.currentOrThrow

    // These remembered holders are passed down as MutableState objects, so children read and write
    // them directly; they survive recomposition but reset when this composable leaves composition.
    val showBarcodeScanner = remember { mutableStateOf(false) }
    val variantPickerProduct = remember { mutableStateOf<ProductDomain?>(null) }
    val amountPadProduct = remember { mutableStateOf<ProductDomain?>(null) }
    val showSalesCapSheet = remember { mutableStateOf(false) }
    val searchExpanded = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    // Holds a price tier the user picked that has not been applied yet; the effect keyed on the
    // order id below clears it.
    val pendingPriceTierChange = remember { mutableStateOf<PriceTier?>(null) }
    // Goods/Services toggle on the category grid.
    val showServices = remember { mutableStateOf(false) }

    val focusManager = LocalFocusManager.current
    // Reset the search UI once no customer is active.
    LaunchedEffect(catalogState.activeCustomerId) {
        // The effect is keyed on activeCustomerId, so it also runs on first composition; whenever
        // no customer is active, search is collapsed and the query emptied so the next order
        // starts unfiltered.
        if (catalogState.activeCustomerId == null) {
            searchExpanded.value = false
            searchQuery.value = ""
        }
    }

    // A caller-supplied host lets the parent show snackbars on the same host; otherwise a host is
    // remembered locally.
    val snackbarHostState = externalSnackbarHostState ?: remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Category drilldown state.
    val selectedCategoryFlow = catalogState.selectedFlow
    val categoryPath = catalogState.categoryPath
    val facetFlows = facetFlowState.facetFlows
    val isLoadingFlows = facetFlowState.isLoading

    // Recomputed only when facetFlows or isLoadingFlows change, even though the helper receives
    // the whole facetFlowState.
    val productFlows = remember(facetFlows, isLoadingFlows) {
        productFlowsOf(facetFlowState)
    }
    val isCategoriesLoading = remember(
        selectedCategoryFlow,
        facetFlowState.isLoading,
        facetFlowState.flowCategories,
    ) {
        // Recomputed when the selected flow, the loading flag or the flow categories change.
        areCategoriesLoading(selectedCategoryFlow, facetFlowState)
    }

    // Every loaded item, goods and services.
    val productSourceItems by productState.productItemsList.collectAsState(initial = emptyList())
    // Goods only; services are left out.
    val sellableProductSourceList =
        remember(productSourceItems) { productSourceItems.filterNot { it.isService } }
    // The item-type toggle appears only when both kinds exist: goods plus services shows it,
    // services only or goods only hides it.
    val hasGoodsLines = sellableProductSourceList.isNotEmpty()
    val hasServiceLines = productSourceItems.any { it.isService }
    val showItemTypeToggle = hasGoodsLines && hasServiceLines

    // currentOrder may be null, in which case the tier defaults to RETAIL; the == true check turns
    // a null order or null item list into false, so prices are adjustable only with at least one
    // cart line.
    val currentOrder = catalogState.currentCatalogOrder()
    val currentPriceTier = currentOrder?.priceTier ?: PriceTier.RETAIL
    val canAdjustCartLinePrice = currentOrder?.items?.isNotEmpty() == true
    val mpesaAvailableForPayments = isMpesaAvailableForPayments(activeBusiness)
    // The message is built only when M-Pesa cannot take payments; the when is an expression over
    // the enum, so it must cover every MpesaConfigStatus value.
    val mpesaUnavailableMessage =
        if (mpesaAvailableForPayments) {
            null
        } else {
            when (activeBusiness.mpesaConfigStatus) {
                MpesaConfigStatus.NOT_CONFIGURED, MpesaConfigStatus.ACTIVE ->
                    "M-Pesa is not configured for this business. Update business settings to add a business number and activate M-Pesa."
                MpesaConfigStatus.PENDING_VERIFICATION ->
                    "Your M-Pesa activation is under review — this usually takes a few business days. Contact help@company.example if it's urgent."
                MpesaConfigStatus.SUSPENDED, MpesaConfigStatus.ERROR ->
                    "M-Pesa is currently unavailable for this business. Contact help@company.example for help."
            }
        }

    // Clears any pending tier choice when the current order id changes, so a choice made on one
    // order is not carried to another.
    LaunchedEffect(currentOrder?.orderId) {
        pendingPriceTierChange.value = null
    }

    // Default the item-type toggle from the loaded catalog and the catalog's item type.
    LaunchedEffect(productSourceItems, catalogState.catalogItemType) {
        // An empty list leaves the toggle as it is. Otherwise: services only sets true; goods and
        // services follow catalogItemType, true only for "services"; goods only sets false.
        if (productSourceItems.isNotEmpty()) {
            showServices.value = if (!hasGoodsLines && hasServiceLines) {
                true
            } else if (hasGoodsLines && hasServiceLines) {
                catalogState.catalogItemType == "services"
            } else {
                false
            }
        }
    }

    // productSourceItems is a key but is not passed to the helper, so categories are also
    // recomputed when the loaded items change.
    val availableCategories = remember(
        categoryPath,
        selectedCategoryFlow,
        showServices.value,
        productSourceItems,
    ) {
        availableCategoriesFor(categoryPath, selectedCategoryFlow, showServices.value)
    }

    val categoryScopedProducts = remember(
        categoryPath,
        productSourceItems,
        selectedCategoryFlow,
        showServices.value,
    ) {
        // Receives both the full list and the goods-only list; the helper chooses between them
        // using the services flag.
        categoryScopedProductsFor(
            categoryPath,
            productSourceItems,
            sellableProductSourceList,
            selectedCategoryFlow,
            showServices.value,
        )
    }

    val tierFilteredProducts = remember(categoryScopedProducts, currentPriceTier) {
        // Narrows the category-scoped list to the current order's tier; search counts, captions
        // and category counts all use this result.
        tierFilteredProductsOf(categoryScopedProducts, currentPriceTier)
    }

    // Runs on every query change. Blank queries are not tracked. For a non-blank query it counts
    // the tier-filtered products that match and sends that count as a CatalogSearchUsed event.
    LaunchedEffect(searchQuery.value) {
        val query = searchQuery.value
        if (query.isNotBlank()) {
            val resultCount = tierFilteredProducts.count {
                it.matchesInventorySearch(query)
            }
            analyticsTracker.track(AnalyticsEvent.CatalogSearchUsed(resultCount))
        }
    }

    val pricedCaption = remember(
        categoryScopedProducts,
        tierFilteredProducts,
        showServices.value,
    ) {
        // Derived from both the category-scoped list and the tier-filtered list, so the caption
        // can reflect what the tier filter removed.
        pricedCaptionFor(
            categoryScopedProducts,
            tierFilteredProducts,
            showServices.value,
        )
    }
    // Local simple counts
    val categoryCountPairs = remember(availableCategories, tierFilteredProducts, selectedCategoryFlow) {
        // selectedCategoryFlow is a key but is not passed to the helper; the counts come only from
        // the available categories and the tier-filtered products.
        categoryCountsFor(availableCategories, tierFilteredProducts)
    }

    BoxWithConstraints {
        // currentOrderHasItems receives canAdjustCartLinePrice, so both mean "an order exists with
        // at least one line".
        CatalogScreenBody(
            userState = userState,
            focusManager = focusManager,
            catalogState = catalogState,
            productState = productState,
            catalogScreenModel = catalogScreenModel,
            navigator = navigator,
            snackbarHostState = snackbarHostState,
            allProducts = productSourceItems,
            currentPriceTier = currentPriceTier,
            businessId = businessId,
            activeBusiness = activeBusiness,
            scope = scope,
            businessType = businessType,
            onCustomerSelected = onCustomerSelected,
            selectedFlow = selectedCategoryFlow,
            categoryPath = categoryPath,
            productFlows = productFlows,
            availableCategories = availableCategories,
            categoryCounts = categoryCountPairs,
            tierFilteredProducts = tierFilteredProducts,
            pricedCaption = pricedCaption,
            productScreenModel = productScreenModel,
            facetFlowState = facetFlowState,
            areCategoriesLoadingState = isCategoriesLoading,
            canSwitchItemType = showItemTypeToggle,
            searchQuery = searchQuery,
            showServices = showServices,
            variantPickerProduct = variantPickerProduct,
            amountPadProduct = amountPadProduct,
            currentOrder = currentOrder,
            currentOrderHasItems = canAdjustCartLinePrice,
            currentUserId = currentUserId,
            searchExpanded = searchExpanded,
            pendingPriceTierChange = pendingPriceTierChange,
            showBarcodeScanner = showBarcodeScanner,
            modifier = modifier,
            completeOrder = completeOrder,
            paymentScreenModel = paymentScreenModel,
            paymentState = paymentState,
            isMpesaConfigured = mpesaAvailableForPayments,
            mpesaUnavailableMessage = mpesaUnavailableMessage,
            onCompletedPaymentReceiptPrompt = onCompletedPaymentReceiptPrompt,
            customerActions = customerActions,
            showSalesCapSheet = showSalesCapSheet,
        )
    }
    // Shows snackbars from the chosen host, whether it was passed in or remembered locally.
    OraSnackbarHost(snackbarHostState, modifier = Modifier.padding(16.dp))
}

/**
 * Chooses a catalog layout. In priority order: a spinner until the order state is resolved, the
 * supermarket panel when a supermarket has an active customer, a 60/40 browser and checkout split
 * on large screens, and otherwise a single column. Mobile dialogs are added on small screens.
 */
@Composable
internal fun CatalogScreenContent(
    padding: PaddingValues,
    modifier: Modifier = Modifier,
    businessType: BusinessType,
    catalogState: CatalogUiState,
    allProducts: List<ProductDomain>,
    catalogScreenModel: CatalogScreenModel,
    snackbarHostState: SnackbarHostState,
    completeOrder: (OrderDomain) -> Unit,
    paymentScreenModel: PaymentScreenModel,
    printerStatusButton: @Composable () -> Unit,
    isLargeScreen: Boolean,
    paymentState: PaymentUiState,
    businessId: String?,
    isMpesaConfigured: Boolean,
    mpesaUnavailableMessage: String?,
    onCompletedPaymentReceiptPrompt: (OrderDomain) -> Unit,
    customerActions: CatalogOrderCustomerActions,
    productBrowser: @Composable () -> Unit,
    showSalesCapSheet: MutableState<Boolean>,
) {
    val orderEvent = catalogState.orderEvent
    // Keyed on the event value; when a new event arrives, the previous coroutine is cancelled,
    // which also dismisses a snackbar still on screen. An identical event value does not relaunch.
    LaunchedEffect(orderEvent) {
        when (orderEvent) {
            is CatalogOrderEvent.PlaceOrdered -> {
                // Unpaid kitchen orders get a long snackbar; paid placements get a short one
                // prompting payment.
                if (orderEvent.unpaid) {
                    snackbarHostState.showSnackbar(
                        message = "${orderEvent.orderCode} sent to the kitchen and marked unpaid.",
                        withDismissAction = true,
                        duration = SnackbarDuration.Long,
                    )
                } else {
                    snackbarHostState.showSnackbar(
                        message = "${orderEvent.orderCode} placed. Take payment next.",
                        withDismissAction = true,
                        duration = SnackbarDuration.Short,
                    )
                }
            }

            is CatalogOrderEvent.OrderCompleted -> {
                snackbarHostState.showSnackbar(
                    message = "${orderEvent.orderCode} completed. You can take another order.",
                    withDismissAction = true,
                    duration = SnackbarDuration.Short,
                )
            }

            // OrderAlreadyExists is an object, so it is matched by value, not with is.
            CatalogOrderEvent.OrderAlreadyExists -> {
                snackbarHostState.showSnackbar(
                    message = "This supermarket order was already recorded. Your till was restored.",
                    withDismissAction = true,
                    duration = SnackbarDuration.Short,
                )
            }

            // No event means no snackbar.
            null -> Unit
        }
    }
    // This branch comes first, so until the order state resolves only the spinner shows, whatever
    // the business type or screen size.
    if (!catalogState.isOrderStateResolved) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else if (businessType == BusinessType.Supermarket
        && catalogState.activeCustomerId != null
    ) {
        // Resolved again when the active order, either order list or the active id changes; null
        // when no order with that id is found.
        val activeOrder = remember(
            catalogState.activeOrder,
            catalogState.userOrdersList,
            catalogState.ordersList,
            catalogState.activeCustomerId,
        ) {
            catalogState.activeCustomerId?.let { catalogState.resolveOrderById(it) }
        }
        // The panel receives a catalogSnapshot of the resolved order, or null; its payment button
        // opens the payment dialog through PaymentAction.TogglePaymentDialog(true).
        CatalogSupermarketPanel(
            padding = padding,
            modifier = modifier,
            catalogState = catalogState,
            allProducts = allProducts,
            visibleOrder = activeOrder?.let { catalogSnapshot(it) },
            catalogScreenModel = catalogScreenModel,
            snackbarHostState = snackbarHostState,
            completeOrder = completeOrder,
            onTogglePaymentDialog = { paymentScreenModel.onAction(PaymentAction.TogglePaymentDialog(true)) },
            printerStatusButton = printerStatusButton
        )
    } else if (isLargeScreen && catalogState.activeCustomerId != null) {
        // The browser takes weight 0.6 and the checkout pane weight 0.4 of the row width, with a 1
        // dp divider between them.
        Row(
            modifier = modifier
                .fillMaxSize()
                .padding(padding),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier
                    .weight(0.6f)
                    .fillMaxHeight(),
            ) {
                productBrowser()
            }

            VerticalDivider(thickness = 1.dp)

            // The checkout pane is marked with CATALOG_CHECKOUT_TARGET for the onboarding tour.
            Box(
                modifier = Modifier
                    .weight(0.4f)
                    .fillMaxHeight()
                    .tourTarget(CATALOG_CHECKOUT_TARGET),
                contentAlignment = Alignment.TopStart
            ) {
                // activeCustomerId is compared with order ids here. activeOrder is used only when
                // its id is non-blank and equals that id. Otherwise the first user order with the
                // same id is used. The result is null when userOrdersList is null or has no match,
                // e.g. an active id "A" with activeOrder "B" and user orders [C] gives null.
                val visibleOrder = catalogState.activeOrder.takeIf {
                    it.orderId.isNotBlank() && it.orderId == catalogState.activeCustomerId
                } ?: catalogState.userOrdersList?.firstOrNull {
                    it.orderId == catalogState.activeCustomerId
                }
                val displayedOrder = visibleOrder?.let { catalogSnapshot(it) }
                // With no matching order the pane stays empty instead of showing a checkout.
                if (displayedOrder == null) return@Box
                // onSalesCapReached sets the shared showSalesCapSheet holder, so the sheet itself
                // is shown outside this panel.
                CatalogCheckoutPaymentPanel(
                    order = displayedOrder,
                    paymentState = paymentState,
                    paymentScreenModel = paymentScreenModel,
                    catalogScreenModel = catalogScreenModel,
                    businessType = businessType,
                    businessId = businessId,
                    salesCapReached = catalogState.salesCapReached,
                    isMpesaConfigured = isMpesaConfigured,
                    mpesaUnavailableMessage = mpesaUnavailableMessage,
                    allProducts = allProducts,
                    onSalesCapReached = {
                        showSalesCapSheet.value = true
                    },
                    onCompletedPaymentReceiptPrompt = onCompletedPaymentReceiptPrompt,
                    customerActions = customerActions,
                )
            }
        }
    } else {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reached on small screens, or on large screens with no active customer; the browser
            // appears only when an order is active.
            if (catalogState.activeCustomerId != null) {
                productBrowser()
            } else {
                // The subtitle depends on the enum constant name: "RestaurantStore" gets the Place
                // Order wording and every other type gets Start Selling.
                EmptyStateView(
                    message = "No Active Orders",
                    subtitle = if (businessType.name == "RestaurantStore")
                        "Click 'Place Order' to start a new order"
                    else
                        "Click 'Start Selling' to start a new order"
                )
            }
        }
    }

    // Mobile dialogs are emitted after whichever branch ran, including the loading spinner; large
    // screens instead use the inline checkout pane for payment.
    if (!isLargeScreen) {
        CatalogMobileDialogs(
            catalogState = catalogState,
            paymentState = paymentState,
            catalogScreenModel = catalogScreenModel,
            paymentScreenModel = paymentScreenModel,
            businessId = businessId,
            businessType = businessType,
            isMpesaConfigured = isMpesaConfigured,
            mpesaUnavailableMessage = mpesaUnavailableMessage,
            allProducts = allProducts,
            completeOrder = completeOrder,
            onCompletedPaymentReceiptPrompt = onCompletedPaymentReceiptPrompt,
            onSalesCapReached = { showSalesCapSheet.value = true },
            customerActions = customerActions,
        )
    }
}

