package com.garmenix.project.ui.screens.catalog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.getDisplayName
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.CustomerOrderStart
import com.garmenix.project.domain.services.StoreCreditUse
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.domain.utils.ReceiptGenerator
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerEvent
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerScreenModel
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerUiState
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersEvent
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersScreenModel
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersUiState
import com.garmenix.project.ui.screens.composables.catalog.content.CatalogScreenContent
import com.garmenix.project.ui.screens.composables.catalog.customerpicker.CustomerPickerSheet
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintOverlay
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintUiState
import com.garmenix.project.ui.screens.composables.dialogs.ProductErrorDialog
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentEvent
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentSuccessSheet
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.composables.navigation.tabs.InventoryTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.rememberTabAccessLostHandler
import com.garmenix.project.ui.screens.composables.order.exchange.ExchangeCreditKeptDialog
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorEvent
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorSheet
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.onboarding.TourOverlay
import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.screens.onboarding.TourStep
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.ScreenAccessGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

/**
 * Sales catalog tab: wires the screen models, collects their state, and runs the catalog's
 * effects, sheets and dialogs.
 */
// Helpers that read and write the screen's observed state, the receipt prompt logic, and the
// small actions started from the composable content.
// This file is part 3 of 5 of the CatalogScreen class. It holds the order and receipt
// action handlers of the catalog content. The members used here that live in other parts:
//   private fun readLiveProducts(state: State<List<ProductDomain>>): List<ProductDomain>
//   private fun readBusinessState(state: State<BusinessUiState>): BusinessUiState
//   private fun readCustomerPickerState(state: State<CustomerPickerUiState>): CustomerPickerUiState
//   private fun readRegularOrdersState(state: State<CatalogRegularOrdersUiState>): CatalogRegularOrdersUiState
//   private fun readReceiptEmailAddress(state: MutableState<String>): String
//   fun writeReceiptEmailAddress(state: MutableState<String>, s: String)
//   fun writeReceiptActionInProgress(state: MutableState<Boolean>, z: Boolean)
//   fun writeReceiptStatusMessage(state: MutableState<String?>, s: String?)
/**
 * isPinnedTab only selects the store key for the pull-refresh hint. The rest of the screen behaves
 * the same either way.
 */
class CatalogScreen : Screen {
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.CATALOG)

        // 1. Initialize Screen Models
        val productScreenModel: ProductScreenModel = koinScreenModel()
        val facetFlowScreenModel: FacetFlowScreenModel = koinScreenModel()
        val catalogScreenModel: CatalogScreenModel = koinScreenModel()
        val paymentScreenModel: PaymentScreenModel = koinScreenModel()
        val businessScreenModel: BusinessScreenModel = koinScreenModel()
        val authScreenModel: AuthenticationScreenModel = koinScreenModel()
        val userScreenModel: UserScreenModel = koinScreenModel()
        val onboardingScreenModel: OnboardingScreenModel = koinScreenModel()
        val customerPickerScreenModel: CustomerPickerScreenModel = koinScreenModel()
        val pullRefreshHintScreenModel: PullRefreshHintScreenModel = koinScreenModel()
        val pullRefreshHintState = pullRefreshHintScreenModel.state.collectAsState()
        val customerLocalRepository: CustomerLocalRepository = koinInject()
        val receiptDeliveryRepository: ReceiptDeliveryRepository = koinInject()
        val creditLedgerLocal: CreditLedgerLocalRepository = koinInject()
        val analyticsTracker: AnalyticsTracker = koinInject()

        // 2. Consume Screen Model State
        val productState = productScreenModel.state.collectAsState()
        // Live product list, collected from the product screen model's flow.
        val liveProducts by productState.value.productItemsList.collectAsState(initial = emptyList())
        val facetFlowState = facetFlowScreenModel.state.collectAsState()
        val catalogState = catalogScreenModel.state.collectAsState()
        val paymentState = paymentScreenModel.state.collectAsState()
        val businessState = businessScreenModel.state.collectAsState()
        val authState = authScreenModel.state.collectAsState()
        val userState = userScreenModel.state.collectAsState()
        val customerPickerState = customerPickerScreenModel.state.collectAsState()
        // Regular orders: the roster entry tiles plus the add/edit form.
        val regularOrdersScreenModel: CatalogRegularOrdersScreenModel = koinScreenModel()
        val regularOrdersState = regularOrdersScreenModel.state.collectAsState()
        val regularOrderEditorScreenModel: RegularOrderEditorScreenModel = koinScreenModel()
        val regularOrderEditorState = regularOrderEditorScreenModel.state.collectAsState()
        // Guided order start: a CustomerOrderStart parked on the router is picked up by an effect below.
        val orderRouter: CustomerOrderRouter = koinInject()
        val pendingCustomerOrder by orderRouter.pending.collectAsState()

        // An empty string when no one is signed in.
        val currentUserId = authState.value.currentUserId.orEmpty()

        val userId = currentUserId
        val navigator = LocalNavigator.currentOrThrow
        val tabNavigator = LocalTabNavigator.current
        // Remembered, so the gate and the tab handler share one instance across recompositions.
        val accessManager = remember { AccessManagerUseCase() }
        // Remembered per activeBusiness flow, so collectAsState keeps the same flow across
        // recompositions. activeBusiness is an empty BusinessDomain until the first emission.
        val activeBusinessFlow =
            remember(businessState.value.activeBusiness) { businessState.value.activeBusiness }
        // The key changes whenever a different flow instance arrives.
        val activeBusiness by activeBusinessFlow.collectAsState(initial = BusinessDomain())
        val businessType = activeBusiness.businessType
        val showErrorDialog = remember { mutableStateOf(false) }
        val lastSeenError =
            remember { mutableStateOf(productState.value.error to catalogState.value.error) }

        // An error pair already present when the screen opens is the starting "last seen" value,
        // so it never opens the dialog. Only a change to the pair does: the dialog shows if either
        // error is set and hides once both are null.
        LaunchedEffect(productState.value.error, catalogState.value.error) {
            val currentErrors = productState.value.error to catalogState.value.error
            if (currentErrors != lastSeenError.value) {
                lastSeenError.value = currentErrors
                showErrorDialog.value = currentErrors.first != null || currentErrors.second != null
            }
        }

        val completedReceiptOrder = remember { mutableStateOf<OrderDomain?>(null) }
        val receiptEmailAddress = remember { mutableStateOf("") }
        val receiptActionInProgress = remember { mutableStateOf(false) }
        val receiptStatusMessage = remember { mutableStateOf<String?>(null) }
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        val backgroundSyncManager: BackgroundSyncManager = koinInject()

        // Refreshing state, driven by the loading flags below.
        val isRefreshing = remember { mutableStateOf(false) }

        // Side Effects: Handle navigation or messages from payment screen model
        androidx.compose.runtime.LaunchedEffect(paymentState.value.event) {
            when (val event = paymentState.value.event) {
                is PaymentEvent.NavigateBack -> {
                    paymentScreenModel.consumeEvent()
                }
                is PaymentEvent.ShowSuccess -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out. The sync
                    // push and the cleanup run only after that, and they read the payment state as
                    // it is then. consumeEvent comes last, so the key doesn't change while this
                    // work is still running.
                    snackbarHostState.showSnackbar(event.message)
                    // Push the sale's local writes.
                    backgroundSyncManager.pushNow()
                    // Clear the finished sale's picks and any discounts it used.
                    if (paymentState.value.hasSelection) {
                        catalogScreenModel.clearPurchase()
                    }
                    if (paymentState.value.discountProductIds.isNotEmpty()) {
                        catalogScreenModel.clearDiscount()
                    }
                    if (paymentState.value.discountedVariantIds.isNotEmpty()) {
                        catalogScreenModel.clearVariantDiscount()
                    }
                    paymentScreenModel.consumeEvent()
                }
                is PaymentEvent.ShowError -> {
                    snackbarHostState.showSnackbar(event.message)
                    paymentScreenModel.consumeEvent()
                }
                else -> Unit
            }
        }

        val isAnyLoading = productState.value.isLoading || catalogState.value.loading
        // Set while either load runs and cleared once both finish. onRefresh also sets the flag
        // before loading starts, so the indicator appears straight away.
        androidx.compose.runtime.LaunchedEffect(isAnyLoading) {
            if (isAnyLoading) {
                isRefreshing.value = true
            } else if (isRefreshing.value) {
                isRefreshing.value = false
            }
        }

        // Ids the catalog loads against; the active user falls back to the signed-in one.
        val resolvedBusinessId = businessState.value.businessId
        // Null if there is no active user and no signed-in id. The load effect below then skips
        // the user-scoped loads.
        val resolvedUserId =
            userState.value.currentActiveUser?.userId ?: authState.value.currentUserId
        // Keyed on the signed-in user, not on resolvedUserId, and it runs even when the business
        // id is empty.
        androidx.compose.runtime.LaunchedEffect(resolvedBusinessId, userId) {
            pullRefreshHintScreenModel.refreshHint(resolvedBusinessId, userId)
        }

        androidx.compose.runtime.LaunchedEffect(resolvedBusinessId, resolvedUserId) {
            // Nothing loads without a business id. The picker, the regular orders, store credit
            // and the salesperson also need a user id. Facets and products need only the business
            // id.
            if (resolvedBusinessId.isEmpty()) return@LaunchedEffect
            if (!resolvedUserId.isNullOrEmpty()) {
                customerPickerScreenModel.load(resolvedBusinessId, resolvedUserId)
                regularOrdersScreenModel.load(resolvedBusinessId, resolvedUserId)
                catalogScreenModel.loadStoreCredit(resolvedBusinessId)
                catalogScreenModel.setSalespersonId(resolvedUserId)
            }
            facetFlowScreenModel.loadFacets(resolvedBusinessId)
            productScreenModel.loadProducts(
                businessId = resolvedBusinessId,
                accessToken = authState.value.accessToken,
            )
        }

        // Open a store-credit use parked on the router by another screen.
        val storeCreditUseRouter: StoreCreditUseRouter = koinInject()
        val pendingStoreCreditUse by storeCreditUseRouter.pendingOpen.collectAsState()
        androidx.compose.runtime.LaunchedEffect(pendingStoreCreditUse) {
            // The parked use is consumed before the use starts, so it is handled once.
            val use = pendingStoreCreditUse ?: return@LaunchedEffect
            storeCreditUseRouter.consume()
            catalogScreenModel.startStoreCreditUse(
                customer = use.customer,
                amountCents = use.amountCents,
                suggestedReason = use.suggestedReason,
            )
        }

        // Reload the picked customer's store credit when the customer or the product list changes.
        val activeCustomerId = catalogState.value.activeCustomerId
        androidx.compose.runtime.LaunchedEffect(activeCustomerId, liveProducts) {
            // The condition reads the current active customer. Credit reloads only after products
            // have arrived, and any change to the product list reloads it again.
            if (catalogState.value.activeCustomerId != null && liveProducts.isNotEmpty()) {
                catalogScreenModel.loadStoreCredit(businessState.value.businessId)
            }
        }

        // Derive Capabilities (IF/ELSE LOGIC)
        val canPrintReceiptAction =
            catalogState.value.receiptSettings.allowPrintReceipt &&
                catalogState.value.printerConfig != null &&
                catalogState.value.printerConfig!!.type != PrinterType.NONE
        // Email needs only the setting. Printing also needs a printer configured with a type other
        // than NONE.
        val canEmailReceiptAction =
            catalogState.value.receiptSettings.allowEmailReceipt

        // Side Effects: Prefill Email
        val completedOrderId = completedReceiptOrder.value?.orderId
        // Keyed on the order id, so the collection below runs until another order completes or the
        // screen leaves. Each non-blank email saved to the customer record that differs from the
        // field replaces the field, including text typed in the meantime. With no customer on the
        // order, the field keeps its current value.
        androidx.compose.runtime.LaunchedEffect(completedOrderId) {
            val customer = completedReceiptOrder.value?.customer ?: return@LaunchedEffect
            receiptEmailAddress.value = customer.email.orEmpty()
            customerLocalRepository
                .observeById(customer.customerId)
                .collectLatest { current ->
                    val email = current?.email
                    if (!email.isNullOrBlank() && email != receiptEmailAddress.value) {
                        receiptEmailAddress.value = email
                    }
                }
        }

        // Side Effects: Catalog events
        val catalogEvent = catalogState.value.event
        androidx.compose.runtime.LaunchedEffect(catalogEvent) {
            when (val event = catalogState.value.event) {
                is CatalogEvent.ShowError -> {
                    snackbarHostState.showSnackbar(event.message)
                    catalogScreenModel.consumeEvent()
                }
                is CatalogEvent.ShowSuccess -> {
                    snackbarHostState.showSnackbar(event.message)
                    catalogScreenModel.consumeEvent()
                }
                is CatalogEvent.RefreshCatalog -> {
                    // Both events reload the picker with the signed-in user id, not with the
                    // active user.
                    customerPickerScreenModel.load(businessState.value.businessId, userId)
                    catalogScreenModel.consumeEvent()
                }
                is CatalogEvent.OpenCustomerPicker -> {
                    customerPickerScreenModel.load(businessState.value.businessId, userId)
                    catalogScreenModel.consumeEvent()
                }
                else -> Unit
            }
        }

        // Starts a customer's regular order in the catalog.
        val startOrderFor =
            { customer: CustomerDomain,
              roster: List<com.garmenix.project.domain.models.RegularOrderWithLines>,
              sourceMessage: String,
              ->
                catalogScreenModel.startCustomerRegularOrderUse(
                    businessId = businessState.value.businessId,
                    userId = userId,
                    customer = customer,
                    roster = roster,
                    liveProducts = liveProducts,
                    sourceMessage = sourceMessage,
                )
            }
        // For example, ("Lee", 3) gives "Added Lee's usual items (3)".
        val usualItemsMessage = { name: String, n: Int -> "Added $name's usual items ($n)" }

        // Guided order start: route a parked start once the customer list and the products have
        // loaded; the keys re-run the effect as they arrive.
        androidx.compose.runtime.LaunchedEffect(
            pendingCustomerOrder,
            customerPickerState.value.customers,
            liveProducts.isNotEmpty(),
        ) {
            // The parked start is consumed only once customers and products have both loaded, so a
            // start parked before loading is kept, not dropped. The product key is a Boolean, so
            // later product list changes don't run this again.
            val start = pendingCustomerOrder ?: return@LaunchedEffect
            if (customerPickerState.value.customers.isEmpty() || liveProducts.isEmpty()) return@LaunchedEffect
            orderRouter.consume()
            val customer =
                customerPickerState.value.customers.firstOrNull { it.customerId == start.customerId }
            if (customer == null) {
                snackbarHostState.showSnackbar("Couldn't find that customer")
                return@LaunchedEffect
            }
            // The roster is read from the model's current value rather than from collected state.
            // If nothing is stored for this customer, an empty list and a count of 0 are passed.
            val roster = regularOrdersScreenModel.state.value.byCustomer[customer.customerId].orEmpty()
            startOrderFor(customer, roster, usualItemsMessage(customer.name, roster.size))
        }

        // Regular orders: the roster surfaces one transient result at a time.
        androidx.compose.runtime.LaunchedEffect(
            regularOrdersState.value.event,
            customerPickerState.value.customers,
            liveProducts.isNotEmpty(),
        ) {
            when (val event = regularOrdersState.value.event) {
                is CatalogRegularOrdersEvent.StartOrder -> {
                    // The event is left unconsumed until products and the customer are present, so
                    // it stays pending and this effect runs again when the customer list or the
                    // product flag changes. If the customer id never appears in the list, the
                    // event is never consumed.
                    if (liveProducts.isEmpty()) return@LaunchedEffect
                    val customer =
                        customerPickerState.value.customers.firstOrNull { it.customerId == event.customerId }
                            ?: return@LaunchedEffect
                    // Consumed before starting, so the order starts once.
                    regularOrdersScreenModel.consumeEvent()
                    startOrderFor(customer, event.roster, event.message)
                }
                is CatalogRegularOrdersEvent.ShowMessage -> {
                    snackbarHostState.showSnackbar(event.text)
                    regularOrdersScreenModel.consumeEvent()
                }
                else -> Unit
            }
        }

        // Regular order editor results.
        androidx.compose.runtime.LaunchedEffect(regularOrderEditorState.value.event) {
            when (val event = regularOrderEditorState.value.event) {
                is RegularOrderEditorEvent.ShowError -> {
                    snackbarHostState.showSnackbar(event.message)
                    regularOrderEditorScreenModel.consumeEvent()
                }
                is RegularOrderEditorEvent.ShowSuccess -> {
                    snackbarHostState.showSnackbar(event.message)
                    regularOrderEditorScreenModel.consumeEvent()
                }
                else -> Unit
            }
        }

        // Customer picker results: start the picked customer's regular order, or create one.
        androidx.compose.runtime.LaunchedEffect(customerPickerState.value.event) {
            when (val event = customerPickerState.value.event) {
                is CustomerPickerEvent.CustomerPicked -> {
                    // Consumed first. A customer with no stored regular order becomes the active
                    // customer. Otherwise their regular order starts, replacing a plain selection.
                    customerPickerScreenModel.consumeEvent()
                    val customer = event.customer
                    val roster = regularOrdersState.value.byCustomer[customer.customerId]
                    if (roster.isNullOrEmpty()) {
                        catalogScreenModel.onAction(CatalogAction.SetActiveCustomer(customer))
                    } else {
                        startOrderFor(customer, roster, usualItemsMessage(customer.name, roster.size))
                    }
                }
                is CustomerPickerEvent.CreateRegularOrderFor -> {
                    val customer = event.customer
                    customerPickerScreenModel.consumeEvent()
                    // A null customer on this event reaches only the snackbar, and no editor
                    // opens.
                    if (customer != null) {
                        regularOrdersScreenModel.createRegularOrderFor(customer)
                    } else {
                        snackbarHostState.showSnackbar("Couldn't open that person's orders")
                    }
                }
                else -> Unit
            }
        }

        // The null check above guards the !! below. Keeping the credit passes no id and no email.
        if (catalogState.value.exchangeCreditPrompt != null) {
            ExchangeCreditKeptDialog(
                prompt = catalogState.value.exchangeCreditPrompt!!,
                isKeepingCredit = catalogState.value.isKeepingExchangeCredit,
                onContinueToPayment = { id, email -> catalogScreenModel.onAction(CatalogAction.ResumePurchase(id, email)) },
                onKeepCredit = {
                    catalogScreenModel.onAction(CatalogAction.KeepExchangeCreditAndDelete(null, null))
                },
                onDismiss = {
                    catalogScreenModel.onAction(CatalogAction.DismissExchangeCreditPrompt)
                },
            )
        }
        // Customers that have a stored regular order are passed so the sheet can mark them.
        if (customerPickerState.value.isOpen) {
            CustomerPickerSheet(
                state = customerPickerState.value,
                customerIdsWithRegular = regularOrdersState.value.byCustomer.keys,
                onAction = customerPickerScreenModel::onAction,
            )
        }
        if (regularOrderEditorState.value.isOpen) {
            RegularOrderEditorSheet(
                state = regularOrderEditorState.value,
                onAction = regularOrderEditorScreenModel::onAction,
            )
        }

        // Only the catalog content sits behind the MANAGE_SALES check. The dialog and sheets above
        // are composed outside it.
        ScreenAccessGate(
            navigator = navigator,
            userState = userState.value,
            accessManager = accessManager,
            accessAction = AccessAction.MANAGE_SALES,
            tabHome = rememberTabAccessLostHandler(accessManager),
            content = {
                CatalogScreenLandscapeContent(
                    businessType = businessType,
                    paymentRestoreKey = "cat_pay",
                    orderRestoreKey = "cat_order",
                    paymentState = paymentState,
                    catalogState = catalogState,
                    liveProducts = liveProducts,
                    paymentScreenModel = paymentScreenModel,
                    catalogScreenModel = catalogScreenModel,
                    snackbarHostState = snackbarHostState,
                    tabNavigator = tabNavigator,
                    creditLedgerLocal = creditLedgerLocal,
                    canPrintReceiptAction = canPrintReceiptAction,
                    canOrderUsualAction = true,
                    canEmailReceiptAction = canEmailReceiptAction,
                    completedReceiptOrder = completedReceiptOrder.value,
                    receiptEmailAddress = receiptEmailAddress.value,
                    receiptStatusMessage = receiptStatusMessage.value,
                    isReceiptActionInProgress = receiptActionInProgress.value,
                    onReceiptEmailChange = { receiptEmailAddress.value = it },
                    onPrintReceipt = receiptHandler@{
                        // The flag is checked again at tap time, so a disabled setting shows a
                        // message instead of printing.
                        if (!canPrintReceiptAction) {
                            receiptStatusMessage.value = "Printing is off in Settings > Receipts."
                            return@receiptHandler
                        }
                        receiptActionInProgress.value = true
                        // The status text is what handlePrint returns. The in-progress flag is
                        // cleared through the callback.
                        receiptStatusMessage.value =
                            PaymentScreenActions.handlePrint(
                                order = completedReceiptOrder.value ?: return@receiptHandler,
                                business = activeBusiness,
                                catalogState = catalogState.value,
                                userId = userId,
                                scope = scope,
                                analyticsTracker = analyticsTracker,
                                onActionInProgressChange = { receiptActionInProgress.value = it },
                            )
                    },
                    onSendReceiptEmail = receiptHandler@{
                        if (!canEmailReceiptAction) {
                            receiptStatusMessage.value = "Email receipts are off in Settings > Receipts."
                            return@receiptHandler
                        }
                        // Unlike printing, the in-progress flag is set only through the callback.
                        // The email used is the field's current text.
                        receiptStatusMessage.value =
                            PaymentScreenActions.handleEmailReceipt(
                                order = completedReceiptOrder.value ?: return@receiptHandler,
                                business = activeBusiness,
                                catalogState = catalogState.value,
                                paymentState = paymentState.value,
                                businessId = businessState.value.businessId,
                                accessToken = authState.value.accessToken,
                                receiptEmailAddress = receiptEmailAddress.value,
                                scope = scope,
                                receiptDeliveryRepository = receiptDeliveryRepository,
                                onReceiptEmailAddressChange = {
                                    receiptEmailAddress.value = it
                                },
                                onActionInProgressChange = { receiptActionInProgress.value = it },
                            )
                    },
                    onReceiptDismiss = {
                        receiptStatusMessage.value = null
                        completedReceiptOrder.value = null
                    },
                    facetFlowState = facetFlowState,
                    userId = userId,
                    paymentViewModelKey = "Payment-Catalog",
                    restaurantTableRestoreKey = "cat_restaurant",
                    restaurantScreenModel = null,
                    isRefreshing = isRefreshing.value,
                    onRefresh = {
                        isRefreshing.value = true
                        productScreenModel.loadProducts(
                            businessId = resolvedBusinessId,
                            accessToken = authState.value.accessToken,
                        )
                        catalogScreenModel.loadStoreCredit(businessState.value.businessId)
                    },
                    hintTargetBusinessId = resolvedBusinessId,
                    pullRefreshHintState = pullRefreshHintState.value,
                    onHintOpenReconcile = { onboardingScreenModel.resumeReconcile(resolvedBusinessId) },
                    onHintDismissed = { pullRefreshHintScreenModel.acknowledgeDismiss(resolvedBusinessId) },
                )
            },
        )
    }

    /**
     * Each read helper returns the state's value at the moment it is called, so a callback that
     * calls one later sees the current value rather than a copy taken when the callback was built.
     */
    private fun readKeptCredit(state: State<KeptStoreCredit>): KeptStoreCredit = state.value

    private fun readPullRefreshHintState(
        state: State<PullRefreshHintUiState>
    ): PullRefreshHintUiState = state.value

    private fun readProductState(state: State<ProductUiState>): ProductUiState = state.value

    private fun readLiveProducts(state: State<List<ProductDomain>>): List<ProductDomain> =
        state.value

    private fun readFacetFlowState(state: State<FacetFlowUiState>): FacetFlowUiState =
        state.value

    private fun readCatalogState(state: State<CatalogUiState>): CatalogUiState = state.value

    private fun readPaymentState(state: State<PaymentUiState>): PaymentUiState = state.value

    private fun readBusinessState(state: State<BusinessUiState>): BusinessUiState = state.value

    private fun readAuthState(state: State<AuthenticationUiState>): AuthenticationUiState = state.value

    private fun readUserState(state: State<UserUiState>): UserUiState = state.value

    private fun readCustomerPickerState(state: State<CustomerPickerUiState>): CustomerPickerUiState =
        state.value

    private fun readRegularOrdersState(
        state: State<CatalogRegularOrdersUiState>
    ): CatalogRegularOrdersUiState = state.value

    private fun readRegularOrderEditorState(
        state: State<RegularOrderEditorUiState>
    ): RegularOrderEditorUiState = state.value

    private fun readPendingCustomerOrder(state: State<CustomerOrderStart?>): CustomerOrderStart? =
        state.value

    private fun readBusinessDetails(state: State<BusinessDomain>): BusinessDomain = state.value

    private fun readShowErrorDialog(state: MutableState<Boolean>): Boolean = state.value

    private fun writeShowErrorDialog(state: MutableState<Boolean>, newValue: Boolean) {
        state.value = newValue
    }

    private fun readLastSeenError(state: MutableState<Pair<String, String>?>): Pair<String, String>? =
        state.value

    private fun writeLastSeenError(
        state: MutableState<Pair<String, String>?>,
        newValue: Pair<String, String>?
    ) {
        state.value = newValue
    }

    private fun readCompletedReceiptOrder(state: MutableState<OrderDomain?>): OrderDomain? =
        state.value

    private fun writeCompletedReceiptOrder(
        state: MutableState<OrderDomain?>,
        newValue: OrderDomain?
    ) {
        state.value = newValue
    }

    private fun readReceiptEmailAddress(state: MutableState<String>): String = state.value

    private fun writeReceiptEmailAddress(state: MutableState<String>, newValue: String) {
        state.value = newValue
    }

    private fun readReceiptActionInProgress(state: MutableState<Boolean>): Boolean = state.value

    private fun writeReceiptActionInProgress(
        state: MutableState<Boolean>,
        newValue: Boolean
    ) {
        state.value = newValue
    }

    private fun readReceiptStatusMessage(state: MutableState<String?>): String? = state.value

    private fun writeReceiptStatusMessage(
        state: MutableState<String?>,
        newValue: String?
    ) {
        state.value = newValue
    }

    private fun readIsRefreshing(state: MutableState<Boolean>): Boolean = state.value

    private fun writeIsRefreshing(state: MutableState<Boolean>, newValue: Boolean) {
        state.value = newValue
    }

    private fun readPendingStoreCreditUse(state: State<StoreCreditUse?>): StoreCreditUse? =
        state.value

    private fun maybeShowReceiptPrompt(
        catalogState: State<CatalogUiState>,
        completedReceiptOrder: MutableState<OrderDomain?>,
        receiptEmailAddress: MutableState<String>,
        receiptStatusMessage: MutableState<String?>,
        updatedOrder: OrderDomain,
    ) {
        // The prompt opens only when the business enables it. The email and status message are
        // reset so text from an earlier receipt does not carry over to this order.
        if (readCatalogState(catalogState).receiptSettings.promptOnCompletedPayment) {
            writeCompletedReceiptOrder(completedReceiptOrder, updatedOrder)
            writeReceiptEmailAddress(receiptEmailAddress, newValue = "")
            writeReceiptStatusMessage(receiptStatusMessage, newValue = null)
        }
    }

    private fun startCustomerUsualOrder(
        userId: String,
        catalogScreenModel: CatalogScreenModel,
        businessState: State<BusinessUiState>,
        liveProducts: State<List<ProductDomain>>,
        customer: CustomerDomain,
        usualItems: List<UsualReplacementOption>,
        fixedOrderId: String?,
    ): Int {
        // Without a business id nothing is dispatched and 0 is returned, which is the same result
        // as a usual order with nothing missing.
        val businessId = readBusinessState(businessState).businessId ?: return 0
        // Usual items are matched against the current live products. Only matched items are added
        // to the order, and the rest are counted in missingCount.
        val usualOrder = usualItems.inCatalog(readLiveProducts(liveProducts))
        val newOrder = newCatalogOrder(businessId, userId, customer)
        // A non-null fixedOrderId replaces the generated id, so both actions below are keyed by
        // the id the caller supplied.
        val order = if (fixedOrderId != null) newOrder.copy(orderId = fixedOrderId) else newOrder
        // Quantities are initialized for the order id before the order is created, and both
        // actions use the same order.orderId.
        catalogScreenModel.onAction(
            CatalogAction.InitializeProductItemQuantities(
                orderId = order.orderId,
                liveProducts = readLiveProducts(liveProducts)
            )
        )
        catalogScreenModel.onAction(
            CatalogAction.CreateOrder(
                newOrder = order,
                businessId = businessId,
                productItems = usualOrder.items
            )
        )
        return usualOrder.missingCount
    }

    /**
     * With 0 or a negative count, only the base sentence is returned. With 1 the suffix reads "1
     * item is no longer in your catalog.", and with 3 it reads "3 items are no longer in your
     * catalog."
     */
    private fun buildUsualOrderMessage(name: String, missing: Int): String {
        val base = "Order started for $name with their usual items"
        return if (missing <= 0) base
        else "$base. $missing ${if (missing == 1) "item is" else "items are"} no longer in your catalog."
    }

    private fun keepCreditAndDelete(
        catalogScreenModel: CatalogScreenModel,
        name: String,
        phone: String
    ) {
        catalogScreenModel.onAction(
            CatalogAction.KeepExchangeCreditAndDelete(
                name,
                phone
            )
        )
    }

    private fun refreshAll(
        resolvedBusinessId: String?,
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        backgroundSyncManager: BackgroundSyncManager,
        isRefreshing: MutableState<Boolean>,
        resolvedUserId: String?,
        catalogScreenModel: CatalogScreenModel,
        productScreenModel: ProductScreenModel
    ) {
        // The flag is set before any request is made, and this function never sets it back to
        // false.
        writeIsRefreshing(isRefreshing, newValue = true)
        // Orders and products are fetched only when both the business id and the user id are
        // known. The hint update and the sync request below run either way.
        resolvedBusinessId?.let { bId ->
            resolvedUserId?.let { uid ->
                catalogScreenModel.onAction(CatalogAction.FetchOrdersForUser(bId, uid))
                productScreenModel.onAction(ProductAction.FetchProductItems(bId))
            }
        }
        // The pull is reported to the hint model on every refresh, even when no fetch was
        // dispatched.
        pullRefreshHintScreenModel.onAction(PullRefreshHintAction.Pulled)
        backgroundSyncManager.requestUserSyncNow()
    }

    private fun selectCustomer(catalogScreenModel: CatalogScreenModel, customerId: String) {
        catalogScreenModel.onAction(CatalogAction.SelectCustomer(customerId))
    }

    private fun setActiveOrder(catalogScreenModel: CatalogScreenModel, order: OrderDomain) {
        catalogScreenModel.onAction(CatalogAction.SetActiveOrder(order))
    }

    private fun requestChangeCustomer(catalogScreenModel: CatalogScreenModel, it: OrderDomain) {
        catalogScreenModel.onAction(CatalogAction.RequestChangeCustomer(it))
    }

    /**
     * True when this order is tied to a customer who has usual items saved.
     */
    private fun isLinkedToCustomer(
        regularOrdersState: State<CatalogRegularOrdersUiState>,
        order: OrderDomain
    ): Boolean {
        // A missing link gives false. A linked customer counts only when they have an entry in
        // byCustomer.
        val id = order.linkedCustomerId ?: return false
        return readRegularOrdersState(regularOrdersState).byCustomer.containsKey(id)
    }

    /**
     * Drops the linked customer's usual items into the open cart and says so with
     * a snackbar. Items no longer in the catalog are skipped and counted in the message.
     */
    private fun addUsualItems(
        catalogScreenModel: CatalogScreenModel,
        regularOrdersState: State<CatalogRegularOrdersUiState>,
        liveProducts: State<List<ProductDomain>>,
        order: OrderDomain
    ) {
        // With no linked customer, or no saved usual items for them, this returns before adding
        // anything or showing a snackbar.
        val usual = order.linkedCustomerId
            ?.let { readRegularOrdersState(regularOrdersState).byCustomer[it] }
            ?: return
        val inCatalog = usual.items.inCatalog(readLiveProducts(liveProducts))
        // AddItems is sent before the snackbar, using only the items still in the live catalog.
        catalogScreenModel.onAction(CatalogAction.AddItems(inCatalog.items))
        val name = order.customerName ?: "this customer"
        // With a missing count of 2 the message reads "Added this customer's usual items. 2 no
        // longer in your catalog."
        val skipped = if (inCatalog.missingCount > 0) {
            " ${inCatalog.missingCount} no longer in your catalog."
        } else {
            ""
        }
        catalogScreenModel.onAction(
            CatalogAction.ShowSnackBar(
                message = "Added $name's usual items.$skipped"
            )
        )
    }

    /**
     * Opens the standing-order editor for the order's linked customer, seeded with
     * the order's cart. Does nothing when the customer record isn't loaded or the
     * business isn't known yet.
     */
    private fun openRegularOrderEditor(
        regularOrderEditorScreenModel: RegularOrderEditorScreenModel,
        userId: String,
        customerPickerState: State<CustomerPickerUiState>,
        businessState: State<BusinessUiState>,
        order: OrderDomain
    ) {
        val customer = readCustomerPickerState(customerPickerState).customers
            .firstOrNull { it.customerId == order.linkedCustomerId }
        val businessId = readBusinessState(businessState).businessId
        // If either value is missing the editor stays closed and no message is shown.
        if (customer == null || businessId == null) return
        regularOrderEditorScreenModel.onAction(
            RegularOrderEditorAction.Open(
                businessId = businessId,
                userId = userId,
                customer = customer,
                items = order.toUsualItems()
            )
        )
    }

    /**
     * Edits the email draft and clears any stale status line.
     */
    private fun onReceiptEmailChanged(
        receiptEmailAddress: MutableState<String>,
        receiptStatusMessage: MutableState<String?>,
        it: String
    ) {
        writeReceiptEmailAddress(receiptEmailAddress, it)
        // Any edit clears the last status, so an old error or result doesn't stay next to a
        // changed address.
        writeReceiptStatusMessage(receiptStatusMessage, null)
    }

    /**
     * Sends the receipt order's invoice to the printer. The status line is the visible
     * answer to the tap.
     */
    private fun sendReceiptToPrinter(
        scope: CoroutineScope,
        receiptActionInProgress: MutableState<Boolean>,
        receiptStatusMessage: MutableState<String?>,
        receiptOrder: OrderDomain,
        servedByName: String,
        catalogState: State<CatalogUiState>,
        businessDetails: State<BusinessUiState>,
        keptCredit: State<KeptStoreCredit?>,
        analyticsTracker: AnalyticsTracker
    ) {
        // The busy flag and status are set before the launch, so the UI shows the action as
        // running as soon as it is tapped. The launched call is passed the same flag.
        writeReceiptActionInProgress(receiptActionInProgress, true)
        writeReceiptStatusMessage(receiptStatusMessage, "Sending invoice to printer...")
        scope.launch {
            printReceiptInvoice(receiptOrder, servedByName, catalogState, businessDetails, keptCredit, receiptActionInProgress, analyticsTracker, receiptStatusMessage)
        }
    }

    private fun printSuccessReceipt(
        scope: CoroutineScope,
        receiptActionInProgress: MutableState<Boolean>,
        receiptStatusMessage: MutableState<String?>,
        successReceipt: ReceiptDomain,
        analyticsTracker: AnalyticsTracker
    ) {
        writeReceiptActionInProgress(receiptActionInProgress, true)
        // Unlike the printer path, this clears the status line rather than showing a progress
        // message.
        writeReceiptStatusMessage(receiptStatusMessage, null)
        scope.launch {
            handleSuccessReceipt(successReceipt, receiptActionInProgress, analyticsTracker, receiptStatusMessage)
        }
    }

    /**
     * Emails the receipt invoice to the typed address, after a basic check that the
     * address is not blank and contains "@".
     */
    private fun sendReceiptByEmail(
        scope: CoroutineScope,
        receiptEmailAddress: MutableState<String>,
        receiptStatusMessage: MutableState<String?>,
        receiptActionInProgress: MutableState<Boolean>,
        receiptDeliveryRepository: ReceiptDeliveryRepository,
        receiptOrder: OrderDomain,
        servedByName: String,
        catalogState: State<CatalogUiState>,
        businessDetails: State<BusinessUiState>,
        keptCredit: State<KeptStoreCredit?>,
        analyticsTracker: AnalyticsTracker
    ) {
        val targetEmail = readReceiptEmailAddress(receiptEmailAddress).trim()
        // Only a blank address or one without "@" is rejected here. Any other text is passed on as
        // typed after trimming.
        if (targetEmail.isBlank() || !targetEmail.contains("@")) {
            writeReceiptStatusMessage(receiptStatusMessage, "Enter a valid email address first.")
            // This returns before the busy flag is set or a coroutine is launched, so a rejected
            // address leaves the in-progress state as it was.
            return
        }
        writeReceiptActionInProgress(receiptActionInProgress, true)
        writeReceiptStatusMessage(receiptStatusMessage, "Sending invoice email...")
        scope.launch {
            // The trimmed local value is sent, not a fresh read of the draft, so edits made while
            // the send runs don't change the recipient.
            emailReceipt(receiptDeliveryRepository, receiptOrder, targetEmail, servedByName, catalogState, businessDetails, keptCredit, receiptActionInProgress, analyticsTracker, receiptStatusMessage)
        }
    }

    @Composable
    private fun catalogContentBody(ctx: CatalogBodyContext) {
        val businessState = ctx.businessState
        val businessDetails = ctx.businessDetails
        val productState = ctx.productState
        val catalogState = ctx.catalogState
        val customerPickerState = ctx.customerPickerState
        val regularOrdersState = ctx.regularOrdersState
        val liveProducts = ctx.liveProducts
        val facetFlowState = ctx.facetFlowState
        val paymentState = ctx.paymentState
        val authState = ctx.authState
        val userState = ctx.userState
        val canPrintReceiptAction = ctx.canPrintReceiptAction
        val canEmailReceiptAction = ctx.canEmailReceiptAction
        val businessType = ctx.businessType

        // There is no early return, so the content below is still composed while the spinner
        // shows.
        if (productState.value.isLoading || catalogState.value.loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }

        // The dialog needs both the flag and at least one error. Dismissing only clears the flag,
        // so the errors stay in state and the dialog stays hidden until the flag is set again.
        if (ctx.showErrorDialog.value &&
            (productState.value.error != null || catalogState.value.error != null)
        ) {
            ProductErrorDialog(
                productError = productState.value.error,
                orderError = catalogState.value.error,
                onDismiss = remember { { ctx.showErrorDialog.value = false } }
            )
        }

        val productUiState = productState.value
        val facetFlowUiState = facetFlowState.value
        val liveUiState = catalogState.value

        val onCustomerSelected = remember(ctx.catalogScreenModel) {
            { customerId: String -> selectCustomer(ctx.catalogScreenModel, customerId) }
        }
        val onLogOrderSelected = remember(ctx.catalogScreenModel) {
            { order: OrderDomain -> selectOrder(ctx.catalogScreenModel, order) }
        }
        val onCheckoutComplete = remember(catalogState) {
            CheckoutCompleteHandler(
                catalogState = catalogState,
                completedReceiptOrderState = ctx.completedReceiptOrder,
                receiptEmailAddressState = ctx.receiptEmailAddress,
                receiptStatusMessageState = ctx.receiptStatusMessage
            )
        }
        // This holder is rebuilt on every composition, but each callback inside it is remembered
        // against the states it captures. orderCustomerMode is true for every mode except HIDE.
        val orderCustomerActions = CatalogOrderCustomerActions(
            orderCustomerMode = customerPickerState.value.orderCustomerMode != OrderCustomerMode.HIDE,
            onLogOrderConfirmed = remember(ctx.catalogScreenModel) {
                { order: OrderDomain -> confirmOrder(ctx.catalogScreenModel, order) }
            },
            onRegularOrderSelected = remember(regularOrdersState) {
                { order: OrderDomain -> selectRegularOrder(regularOrdersState, order) }
            },
            onRegularOrderConfirmed = remember(regularOrdersState, liveProducts, ctx.catalogScreenModel) {
                { order: OrderDomain -> confirmRegularOrder(ctx.catalogScreenModel, regularOrdersState, liveProducts, order) }
            },
            onCustomerOrderSaved = remember(customerPickerState, businessState, ctx.regularOrderEditorScreenModel, ctx.userId) {
                { order: OrderDomain -> saveCustomerOrder(ctx.regularOrderEditorScreenModel, ctx.userId, customerPickerState, businessState, order) }
            },
        )

        CatalogScreenContent(
            productState = productUiState,
            facetFlowState = facetFlowUiState,
            catalogState = liveUiState,
            onCustomerSelected = onCustomerSelected,
            onLogOrderSelected = onLogOrderSelected,
            paymentState = paymentState.value,
            businessId = businessState.value.businessId,
            businessDetails = businessDetails.value,
            businessType = businessType,
            authState = authState.value,
            paymentScreenModel = ctx.paymentScreenModel,
            productScreenModel = ctx.productScreenModel,
            userState = userState.value,
            catalogScreenModel = ctx.catalogScreenModel,
            onCheckoutComplete = onCheckoutComplete,
            snackbarHostState = ctx.snackbarHostState,
            orderCustomerActions = orderCustomerActions,
        )

        // The success sheet exists only while a completed order is held. Clearing that value in
        // onDismiss removes it.
        ctx.completedReceiptOrder.value?.let { receiptOrder ->
            val servedByUser = userState.value.currentActiveUser
            // Falls back to "Cashier" when there is no active user or the display name is blank.
            val servedByName = servedByUser?.getDisplayName()?.takeIf { it.isNotBlank() } ?: "Cashier"
            val keptCreditOrderId = receiptOrder.orderId
            // Keyed by order id so the ledger is read once per completed order.
            val keptCredit = produceState<Double?>(null, keptCreditOrderId) {
                value = ctx.creditLedgerLocal.getKeptCreditForOrder(receiptOrder)
            }
            // The receipt is regenerated on each recomposition. The first pass has keptCredit
            // null; once the ledger read finishes, a second receipt is built that includes it.
            val successReceipt = ReceiptGenerator.generateReceipt(
                order = receiptOrder,
                businessDetails = businessDetails.value,
                servedByName = servedByName,
                footerNote = catalogState.value.receiptSettings.footerNote,
                documentSettings = catalogState.value.documentSettings,
                keptCredit = keptCredit.value
            )
            PaymentSuccessSheet(
                receipt = successReceipt,
                canPrint = canPrintReceiptAction,
                canShare = true,
                canEmail = canEmailReceiptAction,
                emailAddress = ctx.receiptEmailAddress.value,
                onEmailAddressChange = remember {
                    { email: String ->
                        ctx.receiptEmailAddress.value = email
                        // Editing the address drops any earlier status message, so a previous send
                        // result is not shown against the new address.
                        ctx.receiptStatusMessage.value = null
                    }
                },
                onPrint = remember(
                    ctx.scope, catalogState, receiptOrder, businessDetails, servedByName,
                    keptCredit, ctx.analyticsTracker,
                ) {
                    {
                        // Print gets the State holders rather than successReceipt, so it reads
                        // their values when invoked.
                        printReceipt(
                            ctx.scope, ctx.receiptActionInProgress, ctx.receiptStatusMessage, receiptOrder,
                            servedByName, catalogState, businessDetails, keptCredit, ctx.analyticsTracker,
                        )
                    }
                },
                onEmail = remember(ctx.scope, successReceipt, ctx.analyticsTracker) {
                    {
                        // Keyed on successReceipt, so this lambda is rebuilt after keptCredit
                        // loads and then emails the newer receipt.
                        emailReceipt(
                            ctx.scope, ctx.receiptActionInProgress, ctx.receiptStatusMessage,
                            successReceipt, ctx.analyticsTracker,
                        )
                    }
                },
                onSendHostedReceipt = remember(
                    ctx.scope, ctx.receiptDeliveryRepository, catalogState, receiptOrder,
                    businessDetails, servedByName, keptCredit, ctx.analyticsTracker,
                ) {
                    {
                        // Sending writes its status through receiptStatusMessage. This is the same
                        // holder that an address edit resets.
                        sendReceipt(
                            ctx.scope, ctx.receiptEmailAddress, ctx.receiptStatusMessage,
                            ctx.receiptActionInProgress, ctx.receiptDeliveryRepository, receiptOrder,
                            servedByName, catalogState, businessDetails, keptCredit, ctx.analyticsTracker,
                        )
                    }
                },
                isBusy = ctx.receiptActionInProgress.value,
                statusMessage = ctx.receiptStatusMessage.value,
                onDismiss = remember {
                    {
                        // All three values are reset so the next completed order opens with no
                        // busy flag and no stale message. The typed email address is left as it
                        // is.
                        ctx.completedReceiptOrder.value = null
                        ctx.receiptActionInProgress.value = false
                        ctx.receiptStatusMessage.value = null
                    }
                }
            )
        }
    }

    @Composable
    private fun pullToRefreshContent(
        isAnyLoading: Boolean,
        tabNavigator: TabNavigator,
        userId: String,
        onboardingScreenModel: OnboardingScreenModel,
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        catalogState: State<CatalogUiState>,
        liveProducts: State<List<ProductDomain>>,
        catalogScreenModel: CatalogScreenModel,
        businessType: BusinessType,
        paymentScreenModel: PaymentScreenModel,
        productScreenModel: ProductScreenModel,
        snackbarHostState: SnackbarHostState,
        regularOrdersState: State<*>,
        customerPickerState: State<*>,
        businessState: State<*>,
        regularOrderEditorScreenModel: RegularOrderEditorScreenModel,
        productState: State<*>,
        showErrorDialog: MutableState<*>,
        facetFlowState: State<*>,
        paymentState: State<*>,
        businessDetails: State<*>,
        authState: State<*>,
        userState: State<*>,
        completedReceiptOrder: MutableState<*>,
        receiptEmailAddress: MutableState<*>,
        receiptStatusMessage: MutableState<*>,
        creditLedgerLocal: CreditLedgerLocalRepository,
        canPrintReceiptAction: Boolean,
        canEmailReceiptAction: Boolean,
        scope: CoroutineScope,
        analyticsTracker: AnalyticsTracker,
        receiptDeliveryRepository: ReceiptDeliveryRepository,
        receiptActionInProgress: MutableState<*>,
        pullRefreshHintState: State<PullRefreshHintUiState>,
        boxScope: BoxScope,
    ) {
        val catalogTour = when {
            catalogState.value.activeCustomerId != null -> TourScreen.CATALOG_SALE
            liveProducts.value.isEmpty() -> TourScreen.CATALOG_EMPTY
            else -> TourScreen.CATALOG
        }

        // The overlay is disabled while any of the catalog, payment or product models is loading.
        TourOverlay(
            screenKey = catalogTour.key,
            userId = userId,
            steps = when (catalogTour) {
                TourScreen.CATALOG_SALE -> listOf(
                    TourStep(
                        title = "Price tier",
                        description = "Switch this sale between retail, wholesale and reseller prices before you add items.",
                        targetKey = "catalog.priceTier"
                    ),
                    TourStep(
                        title = "Products or services",
                        description = "Switch to Services to charge for things like delivery or cutting.",
                        targetKey = "catalog.itemType"
                    ),
                    TourStep(
                        title = "Checkout",
                        description = "Items you tap land here. Pick a customer, then take payment by cash or M-Pesa.",
                        targetKey = "catalog.checkout"
                    ),
                    TourStep(
                        title = "Your open sales",
                        description = "Tap the basket to review this sale and take payment by cash or M-Pesa.",
                        targetKey = "catalog.basket"
                    ),
                )
                // This step has no targetKey and highlights nothing. Its action moves the user to
                // the Inventory tab instead.
                TourScreen.CATALOG_EMPTY -> listOf(
                    TourStep(
                        title = "Add items before you sell",
                        description = "Your catalog is empty. Add your products and services in Inventory, then come back here to sell.",
                        actionLabel = "Go to Inventory",
                        onAction = { tabNavigator.current = InventoryTab }
                    )
                )
                else -> listOf(
                    TourStep(
                        title = "Start a sale here",
                        description = "Open a new order, then tap products or scan barcodes to add them.",
                        targetKey = "catalog.startSale"
                    ),
                    TourStep(
                        title = "Scanner and receipts",
                        description = "Connect your barcode scanner and set up invoice details here.",
                        targetKey = "catalog.scannerSettings"
                    ),
                )
            },
            model = onboardingScreenModel,
            enabled = !isAnyLoading
        ) {
            overlayContent(catalogScreenModel, businessType, paymentScreenModel, productScreenModel, catalogState, snackbarHostState, regularOrdersState, liveProducts, customerPickerState, businessState, regularOrderEditorScreenModel, userId, productState, showErrorDialog, facetFlowState, paymentState, businessDetails, authState, userState, completedReceiptOrder, receiptEmailAddress, receiptStatusMessage, creditLedgerLocal, canPrintReceiptAction, canEmailReceiptAction, scope, analyticsTracker, receiptDeliveryRepository, receiptActionInProgress)
        }
        // This overlay is declared after TourOverlay in the same Box, so it is drawn above the
        // tour and the catalog content.
        PullRefreshHintOverlay(
            scope = boxScope,
            state = pullRefreshHintState.value,
            onGotIt = remember(pullRefreshHintScreenModel) {
                // Keying on the model keeps the same function reference across recompositions
                // while the model is unchanged.
                pullRefreshHintScreenModel::dismiss
            },
        )
    }

    @Composable
    private fun contentBody(
        resolvedBusinessId: String,
        resolvedUserId: String,
        catalogScreenModel: CatalogScreenModel,
        productScreenModel: ProductScreenModel,
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        backgroundSyncManager: BackgroundSyncManager,
        isRefreshing: MutableState<Boolean>,
        isAnyLoading: Boolean,
        tabNavigator: TabNavigator,
        userId: String,
        onboardingScreenModel: OnboardingScreenModel,
        catalogState: State<CatalogUiState>,
        liveProducts: State<List<ProductDomain>>,
        businessType: BusinessType,
        paymentScreenModel: PaymentScreenModel,
        snackbarHostState: SnackbarHostState,
        regularOrdersState: State<*>,
        customerPickerState: State<*>,
        businessState: State<*>,
        regularOrderEditorScreenModel: RegularOrderEditorScreenModel,
        productState: State<*>,
        showErrorDialog: MutableState<*>,
        facetFlowState: State<*>,
        paymentState: State<*>,
        businessDetails: State<*>,
        authState: State<*>,
        userState: State<*>,
        completedReceiptOrder: MutableState<*>,
        receiptEmailAddress: MutableState<*>,
        receiptStatusMessage: MutableState<*>,
        creditLedgerLocal: CreditLedgerLocalRepository,
        canPrintReceiptAction: Boolean,
        canEmailReceiptAction: Boolean,
        scope: CoroutineScope,
        analyticsTracker: AnalyticsTracker,
        receiptDeliveryRepository: ReceiptDeliveryRepository,
        receiptActionInProgress: MutableState<*>,
        pullRefreshHintState: State<PullRefreshHintUiState>,
    ) {
        // The flag is read here so that a change to isRefreshing recomposes this function and
        // updates the indicator.
        val isRefreshingVal = isRefreshing.value
        PullToRefreshBox(
            isRefreshing = isRefreshingVal,
            onRefresh = { refreshCatalog(resolvedBusinessId, pullRefreshHintScreenModel, backgroundSyncManager, isRefreshing, resolvedUserId, catalogScreenModel, productScreenModel) },
            modifier = Modifier.fillMaxSize(),
        ) {
            // Here `this` is the BoxScope of PullToRefreshBox. It is passed down so the hint
            // overlay can place itself inside the refreshable area.
            pullToRefreshContent(isAnyLoading, tabNavigator, userId, onboardingScreenModel, pullRefreshHintScreenModel, catalogState, liveProducts, catalogScreenModel, businessType, paymentScreenModel, productScreenModel, snackbarHostState, regularOrdersState, customerPickerState, businessState, regularOrderEditorScreenModel, productState, showErrorDialog, facetFlowState, paymentState, businessDetails, authState, userState, completedReceiptOrder, receiptEmailAddress, receiptStatusMessage, creditLedgerLocal, canPrintReceiptAction, canEmailReceiptAction, scope, analyticsTracker, receiptDeliveryRepository, receiptActionInProgress, pullRefreshHintState, this)
        }
    }
}
