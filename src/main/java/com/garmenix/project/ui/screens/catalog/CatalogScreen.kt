package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerEvent
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerScreenModel
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersEvent
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersScreenModel
import com.garmenix.project.ui.screens.composables.catalog.customerpicker.CustomerPickerSheet
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentEvent
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.navigation.tabs.rememberTabAccessLostHandler
import com.garmenix.project.ui.screens.composables.order.exchange.ExchangeCreditKeptDialog
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorEvent
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorSheet
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.ScreenAccessGate
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.koinInject

/**
 * Sales catalog tab: wires the screen models, collects their state, and runs the catalog's
 * effects, sheets and dialogs.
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
}
