/*
 * Builds the sales catalog tab as a Voyager screen: Content resolves the screen models and
 * repositories through Koin, collects their flows into Compose State, and starts one
 * LaunchedEffect per trigger, each keyed on the state value it reacts to and handing the work to a
 * helper. Dialogs and sheets for exchange credit, customer picking and regular-order editing are
 * composed first. An access gate requiring MANAGE_SALES then wraps a Scaffold whose body runs
 * pull-to-refresh, the onboarding tour and the catalog content. That body receives its state
 * through a CatalogBodyContext built on each composition. The private helpers take State and
 * MutableState holders rather than plain values, so each reads the latest value when a callback
 * finally runs. A completed payment sets completedReceiptOrder, which opens the payment success
 * sheet; its print, share and email actions launch coroutines in the composition's scope, and
 * dismissing it clears the receipt state.
 */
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
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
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
import com.garmenix.project.ui.screens.authentication.initializeBusinessFromPreferencesEffect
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
import com.garmenix.project.ui.screens.onboarding.CATALOG_BASKET_TARGET
import com.garmenix.project.ui.screens.onboarding.CATALOG_CHECKOUT_TARGET
import com.garmenix.project.ui.screens.onboarding.CATALOG_ITEM_TYPE_TARGET
import com.garmenix.project.ui.screens.onboarding.CATALOG_PRICE_TIER_TARGET
import com.garmenix.project.ui.screens.onboarding.CATALOG_SCANNER_SETTINGS_TARGET
import com.garmenix.project.ui.screens.onboarding.CATALOG_START_SALE_TARGET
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
class CatalogScreen : Screen {
    /**
     * Runs on every recomposition, in a fixed order: resolve models and dependencies, collect
     * their state, derive ids and capabilities, register effects, then emit UI. Every
     * LaunchedEffect below restarts only when one of its keys changes to an unequal value, so a
     * key that stays equal, such as the same event object, does not run its helper twice.
     */
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.CATALOG)

        // 1. Initialize Screen Models
        val productScreenModel: ProductScreenModel = koinScreenModel()
        // koinScreenModel scopes each model to this Screen, so the same instance comes back on
        // every recomposition while the screen stays on the navigator's stack.
        val facetFlowScreenModel: FacetFlowScreenModel = koinScreenModel()
        val catalogScreenModel: CatalogScreenModel = koinScreenModel()
        val paymentScreenModel: PaymentScreenModel = koinScreenModel()
        val businessScreenModel: BusinessScreenModel = koinScreenModel()
        val authScreenModel: AuthenticationScreenModel = koinScreenModel()
        val userScreenModel: UserScreenModel = koinScreenModel()
        val onboardingScreenModel: OnboardingScreenModel = koinScreenModel()
        val customerPickerScreenModel: CustomerPickerScreenModel = koinScreenModel()
        val pullRefreshHintScreenModel: PullRefreshHintScreenModel = koinScreenModel()
        // Kept as a State holder, not a value, so the hint overlay further down reads the newest
        // value when it composes.
        val pullRefreshHintState = pullRefreshHintScreenModel.state.collectAsState()
        // koinInject resolves each dependency from Koin and remembers the result for this
        // composition, so repeated recompositions do not look it up again.
        val customerLocalRepository: CustomerLocalRepository = koinInject()
        val receiptDeliveryRepository: ReceiptDeliveryRepository = koinInject()
        val creditLedgerLocal: CreditLedgerLocalRepository = koinInject()
        val analyticsTracker: AnalyticsTracker = koinInject()
        val backgroundSyncManager: BackgroundSyncManager = koinInject()

        // 2. Consume Screen Model State
        val productState = productScreenModel.state.collectAsState()
        // Live product list, collected from the product screen model's flow.
        val liveProducts = productState.value.productItemsList.collectAsState(initial = emptyList())
        // collectAsState on a StateFlow starts from the flow's current value, so these states are
        // never empty on first composition.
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
        val pendingCustomerOrder = orderRouter.pending.collectAsState()
        // A store-credit use parked by another screen appears here as a non-null value and drives
        // the effect registered further down.
        val storeCreditUseRouter: StoreCreditUseRouter = koinInject()
        val pendingStoreCreditUse = storeCreditUseRouter.pendingOpen.collectAsState()

        // The active operator, who starts and owns new orders, falling back to the signed-in user;
        // an empty string when no one is signed in.
        val userId = (userState.value.currentActiveUser?.userId ?: authState.value.currentUserId).orEmpty()
        // currentOrThrow throws when no Navigator is provided above this screen, so the screen
        // must be hosted inside one.
        val navigator = LocalNavigator.currentOrThrow
        val tabNavigator = LocalTabNavigator.current
        // Remembered once for the lifetime of this composition and shared by the access gate and
        // its access-lost handler, so both consult the same instance.
        val accessManager = remember { AccessManagerUseCase() }
        // Remembered per activeBusiness flow, so collectAsState keeps the same flow across
        // recompositions. The business is an empty BusinessDomain until the first emission.
        val activeBusinessFlow = remember(businessState.value.activeBusiness) {
            businessState.value.activeBusiness.map { it ?: BusinessDomain() }
        }
        // The initial BusinessDomain() is shown until activeBusinessFlow emits; a null business
        // from the model is also mapped to an empty BusinessDomain, so readers never see null.
        val businessDetails = activeBusinessFlow.collectAsState(initial = BusinessDomain())
        // Read from the current value, so it is the empty BusinessDomain's type until the real
        // business arrives.
        val businessType = businessDetails.value.businessType
        // Shared with catalogContentBody, which shows the error dialog while this is true and
        // clears it on dismiss.
        val showErrorDialog = remember { mutableStateOf(false) }
        val lastSeenError =
            remember { mutableStateOf(productState.value.error to catalogState.value.error) }

        // Example: the screen opens with a product error "A". The pair (A, null) equals the seed,
        // so nothing happens. A later catalog error "B" gives (A, B), which differs, so the dialog
        // opens. If both errors later become null, the pair changes again and the dialog closes.
        LaunchedEffect(productState.value.error, catalogState.value.error) {
            val currentErrors = productState.value.error to catalogState.value.error
            if (currentErrors != lastSeenError.value) {
                lastSeenError.value = currentErrors
                // The dialog is opened only when at least one error is set; a change to (null,
                // null) closes it instead.
                showErrorDialog.value = currentErrors.first != null || currentErrors.second != null
            }
        }

        // Receipt prompt state: a non-null order here is what makes the payment success sheet
        // appear. The email draft, the busy flag and the status line belong to that sheet.
        val completedReceiptOrder = remember { mutableStateOf<OrderDomain?>(null) }
        val receiptEmailAddress = remember { mutableStateOf("") }
        val receiptActionInProgress = remember { mutableStateOf(false) }
        val receiptStatusMessage = remember { mutableStateOf<String?>(null) }
        // One host for the whole screen: the effects below post to it, and the catalog content
        // renders it.
        val snackbarHostState = remember { SnackbarHostState() }
        // Coroutines launched here are cancelled when Content leaves composition, which also stops
        // any print or email still running.
        val scope = rememberCoroutineScope()

        // Refreshing state, set by a pull and cleared once loading finishes.
        val isRefreshing = remember { mutableStateOf(false) }

        // Side Effects: one-shot payment events (snackbars, undone exchanges).
        LaunchedEffect(paymentState.value.event) {
            // The model, the snackbar host and the sync manager are handed over so the helper can
            // react to the event and report it; the state holder is passed so it reads the current
            // event.
            paymentEventEffect(paymentScreenModel, snackbarHostState, catalogScreenModel, backgroundSyncManager, paymentState)
        }

        // Any one of the three loading flags counts. The flag both disables the tour overlay and
        // is the key for the refresh effect.
        val isAnyLoading =
            productState.value.isLoading || catalogState.value.loading || paymentState.value.loading
        // Keyed only on the combined flag: a hand-off from product loading to catalog loading that
        // keeps the flag true does not restart the effect.
        LaunchedEffect(isAnyLoading) {
            refreshDelayEffect(isAnyLoading, isRefreshing)
        }

        // This screen's business model starts empty: restore the stored business once the signed-in
        // user is known, so the catalog has a business id to load against.
        LaunchedEffect(authState.value.currentUserId, authState.value.isLoggedIn) {
            // Re-runs when the signed-in user changes or when login state flips, so signing in as
            // someone else restores that user's stored business.
            initializeBusinessFromPreferencesEffect(businessScreenModel, authState)
        }

        // Ids the catalog loads against; the active user falls back to the signed-in one.
        val resolvedBusinessId = businessState.value.businessId
        // Unlike userId above, this stays null rather than becoming an empty string when no one is
        // signed in, so the fetches in refreshAll can skip that case.
        val resolvedUserId =
            userState.value.currentActiveUser?.userId ?: authState.value.currentUserId
        // Keyed on the empty-string form of the user id, so signing out restarts this effect with
        // "" rather than null.
        LaunchedEffect(resolvedBusinessId, userId) {
            pullRefreshHintStartEffect(pullRefreshHintScreenModel, resolvedBusinessId, userId)
        }
        // Re-runs the whole catalog startup whenever the business or the acting user changes.
        // Switching operators therefore reloads with the new user id.
        LaunchedEffect(resolvedBusinessId, resolvedUserId) {
            catalogStartupEffect(
                resolvedBusinessId, resolvedUserId, customerPickerScreenModel, regularOrdersScreenModel,
                catalogScreenModel, authState, facetFlowScreenModel, productScreenModel,
            )
        }

        // Open a store-credit use parked on the router by another screen.
        LaunchedEffect(pendingStoreCreditUse.value) {
            // The router and its pending state are both passed so the helper can read the parked
            // use and act on it through the router.
            storeCreditUseEffect(catalogScreenModel, storeCreditUseRouter, pendingStoreCreditUse)
        }

        // Derive Capabilities (IF/ELSE LOGIC)
        val canPrintReceiptAction =
            catalogState.value.receiptSettings.allowPrintReceipt &&
                catalogState.value.printerConfig != null &&
                catalogState.value.printerConfig!!.type != PrinterType.NONE
        // Email depends only on the receipt setting. Sharing has no setting at all and is always
        // offered on the success sheet.
        val canEmailReceiptAction =
            catalogState.value.receiptSettings.allowEmailReceipt

        // Side Effects: Prefill the receipt email from the completed order's customer.
        LaunchedEffect(completedReceiptOrder.value?.orderId) {
            // Keyed on the order id, not the order object, so edits to the same completed order do
            // not re-read the customer's email.
            loadReceiptEmail(completedReceiptOrder, receiptEmailAddress, customerLocalRepository)
        }

        // Side Effects: Catalog events
        LaunchedEffect(catalogState.value.event) {
            // userId is passed as the empty-string form, the same value used to start and own new
            // orders.
            handleCatalogEvent(catalogState, businessState, catalogScreenModel, snackbarHostState, customerPickerScreenModel, userId)
        }

        // Starts an order for a customer (or a walk-in) with their usual items; returns how many
        // of those items are no longer in the catalog.
        val startOrderFor = { customer: CustomerDomain?, items: List<RegularOrderItemDomain>, orderId: String? ->
            startCustomerUsualOrder(userId, catalogScreenModel, businessState, liveProducts, customer, items, orderId)
        }
        // Example: ("Ann", 0) gives "Order started for Ann with their usual items". ("Ann", 2)
        // adds ". 2 items are no longer in your catalog."
        val usualItemsMessage = { name: String, missing: Int -> buildUsualOrderMessage(name, missing) }

        // Guided order start: route a parked start once the customer list and the products have
        // loaded; the keys re-run the effect as they arrive.
        LaunchedEffect(pendingCustomerOrder.value, customerPickerState.value.customers, liveProducts.value.isNotEmpty()) {
            // liveProducts is keyed as isNotEmpty(), so the effect restarts on the first product
            // load (false to true) but not on later changes to a list that is already non-empty.
            // The helper receives the router so it can consume the parked start.
            catalogUsualItemsEffect(
                orderRouter, startOrderFor, snackbarHostState, usualItemsMessage, pendingCustomerOrder,
                liveProducts, customerPickerState, regularOrdersScreenModel,
            )
        }
        // Regular orders due today start on their own once products and the customer are present.
        LaunchedEffect(regularOrdersState.value.event, customerPickerState.value.customers, liveProducts.value.isNotEmpty()) {
            // Uses the same gating as the guided start above. A new roster event, a changed
            // customer list or the first product load each restart the check for orders due today.
            catalogRegularOrdersAutoStart(
                regularOrdersScreenModel, startOrderFor, snackbarHostState, regularOrdersState,
                liveProducts, customerPickerState,
            )
        }
        // Regular order editor results.
        LaunchedEffect(regularOrderEditorState.value.event) {
            // Restarts on each new editor event, so every save or delete result gets its own
            // snackbar.
            regularOrderEditorSnackbarEffect(snackbarHostState, regularOrderEditorScreenModel, regularOrderEditorState)
        }
        // Customer picker results.
        LaunchedEffect(customerPickerState.value.event) {
            // Receives both the order starter and the message builder, so a customer picked with
            // saved usual items can start an order and announce how many items were missing.
            customerPickerEventEffect(
                startOrderFor, regularOrdersScreenModel, snackbarHostState, usualItemsMessage,
                customerPickerScreenModel, catalogScreenModel, customerPickerState, regularOrdersState,
            )
        }

        // Shown while the catalog model holds a prompt. Keeping with a name and phone, keeping the
        // code only (sent as null, null), and dismissing each go back to the model as separate
        // actions.
        catalogState.value.exchangeCreditPrompt?.let { prompt ->
            ExchangeCreditKeptDialog(
                prompt = prompt,
                isSaving = catalogState.value.isKeepingExchangeCredit,
                onKeep = { name, phone -> keepCreditAndDelete(catalogScreenModel, name, phone) },
                onKeepCodeOnly = {
                    catalogScreenModel.onAction(CatalogAction.KeepExchangeCreditAndDelete(null, null))
                },
                onDismiss = {
                    catalogScreenModel.onAction(CatalogAction.DismissExchangeCreditPrompt)
                },
            )
        }
        // The roster's customer ids are passed so the sheet can tell which customers already have
        // a regular order.
        if (customerPickerState.value.isOpen) {
            CustomerPickerSheet(
                state = customerPickerState.value,
                regularCustomerIds = regularOrdersState.value.byCustomer.keys,
                onAction = customerPickerActionHandler(customerPickerScreenModel),
            )
        }
        // Open state lives in the editor model, so the sheet disappears once that model sets
        // isOpen to false.
        if (regularOrderEditorState.value.isOpen) {
            RegularOrderEditorSheet(
                state = regularOrderEditorState.value,
                onAction = regularOrderEditorActionHandler(regularOrderEditorScreenModel),
            )
        }

        // The Scaffold below is the gated content. The exchange-credit dialog and the two sheets
        // above are composed before the gate and outside it.
        ScreenAccessGate(
            navigator = navigator,
            userState = userState.value,
            accessManager = accessManager,
            requiredAction = AccessAction.MANAGE_SALES,
            onAccessLost = rememberTabAccessLostHandler(accessManager),
        ) {
            // No snackbarHost slot is set; the catalog content shows the screen's messages, as the
            // comment inside notes.
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                containerColor = MaterialTheme.colorScheme.background,
            ) { paddingValues ->
                // The catalog content shows snackbarHostState's messages itself (it is handed down
                // as its external host), so the Scaffold carries no second host.
                Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                    // Arguments are positional, so their order must match CatalogBodyContext's
                    // constructor. Several neighbours share a type, for example the two Boolean
                    // capabilities and the MutableState receipt fields, so swapping them would
                    // still compile but wire the wrong value.
                    val ctx = CatalogBodyContext(
                        businessState, businessDetails, productState, catalogState, customerPickerState,
                        regularOrdersState, liveProducts, facetFlowState, paymentState, authState, userState,
                        canPrintReceiptAction, canEmailReceiptAction, businessType, showErrorDialog,
                        catalogScreenModel, completedReceiptOrder, receiptEmailAddress, receiptStatusMessage,
                        regularOrderEditorScreenModel, userId, paymentScreenModel, productScreenModel,
                        snackbarHostState, creditLedgerLocal, scope, analyticsTracker, receiptDeliveryRepository,
                        receiptActionInProgress,
                    )
                    // The resolved ids are read here, in this composition, and captured by the
                    // refresh callback.
                    contentBody(
                        resolvedBusinessId, resolvedUserId, pullRefreshHintScreenModel, backgroundSyncManager,
                        isRefreshing, isAnyLoading, tabNavigator, onboardingScreenModel, pullRefreshHintState, ctx,
                    )
                }
            }
        }
    }

    /**
     * The read and write helpers below unwrap a State or MutableState at call time. Callbacks
     * built once and kept with remember therefore see the current value rather than the one from
     * the composition that created them.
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

    /**
     * Writes go through the same holder that Content remembered, so every reader of that state
     * recomposes.
     */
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

    /**
     * Does nothing unless the business asks to prompt after payment. When it does, the email draft
     * and the status line are reset so the new sheet does not carry the previous order's address
     * or message.
     */
    internal fun maybeShowReceiptPrompt(
        catalogState: State<CatalogUiState>,
        completedReceiptOrder: MutableState<OrderDomain?>,
        receiptEmailAddress: MutableState<String>,
        receiptStatusMessage: MutableState<String?>,
        updatedOrder: OrderDomain,
    ) {
        if (readCatalogState(catalogState).receiptSettings.promptOnCompletedPayment) {
            writeCompletedReceiptOrder(completedReceiptOrder, updatedOrder)
            writeReceiptEmailAddress(receiptEmailAddress, newValue = "")
            writeReceiptStatusMessage(receiptStatusMessage, newValue = null)
        }
    }

    /**
     * Returns the number of usual items dropped because they are no longer in the live product
     * list. Example: five usual items with three still in the catalog starts an order with those
     * three and returns 2. With no business id it starts nothing and returns 0, the same value as
     * when nothing is missing. A non-null fixedOrderId replaces the generated order id. Quantities
     * are initialized for that id before CreateOrder is sent, both from the same live product
     * list.
     */
    private fun startCustomerUsualOrder(
        userId: String,
        catalogScreenModel: CatalogScreenModel,
        businessState: State<BusinessUiState>,
        liveProducts: State<List<ProductDomain>>,
        customer: CustomerDomain?,
        usualItems: List<RegularOrderItemDomain>,
        fixedOrderId: String?,
    ): Int {
        val businessId = readBusinessState(businessState).businessId ?: return 0
        val usualOrder = usualItems.inCatalog(readLiveProducts(liveProducts))
        val newOrder = newCatalogOrder(businessId, userId, customer)
        val order = if (fixedOrderId != null) newOrder.copy(orderId = fixedOrderId) else newOrder
        catalogScreenModel.onAction(
            CatalogAction.InitializeProductItemQuantities(
                customerId = order.orderId,
                productItems = readLiveProducts(liveProducts)
            )
        )
        catalogScreenModel.onAction(
            CatalogAction.CreateOrder(
                order = order,
                businessId = businessId,
                initialItems = usualOrder.items
            )
        )
        return usualOrder.missingCount
    }

    /**
     * A missing count of zero or less returns only the base sentence; exactly 1 takes the singular
     * "item is".
     */
    private fun buildUsualOrderMessage(name: String, missing: Int): String {
        val base = "Order started for $name with their usual items"
        return if (missing <= 0) base
        else "$base. $missing ${if (missing == 1) "item is" else "items are"} no longer in your catalog."
    }

    /**
     * Sends the name and phone with the keep action; the keep-code-only path sends nulls instead.
     */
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

    /**
     * Sets the pull indicator before anything else. The order and product fetches are sent only
     * when both a business id and a user id are resolved. The hint model is told about the pull
     * and a user sync is requested in every case, ids or not.
     */
    private fun refreshAll(
        resolvedBusinessId: String?,
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        backgroundSyncManager: BackgroundSyncManager,
        isRefreshing: MutableState<Boolean>,
        resolvedUserId: String?,
        catalogScreenModel: CatalogScreenModel,
        productScreenModel: ProductScreenModel
    ) {
        writeIsRefreshing(isRefreshing, newValue = true)
        resolvedBusinessId?.let { bId ->
            resolvedUserId?.let { uid ->
                catalogScreenModel.onAction(CatalogAction.FetchOrdersForUser(bId, uid))
                productScreenModel.onAction(ProductAction.FetchProductItems(bId))
            }
        }
        pullRefreshHintScreenModel.onAction(PullRefreshHintAction.Pulled)
        backgroundSyncManager.requestUserSyncNow()
    }

    /**
     * Thin wrappers that turn content callbacks into catalog model actions.
     */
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
        val id = order.linkedCustomerId ?: return false
        // Checks for a key only, so a customer with a roster entry counts even if that entry holds
        // no items.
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
        // Returns quietly, with no snackbar, when the order has no linked customer or that
        // customer has no roster entry.
        val usual = order.linkedCustomerId
            ?.let { readRegularOrdersState(regularOrdersState).byCustomer[it] }
            ?: return
        val inCatalog = usual.items.inCatalog(readLiveProducts(liveProducts))
        catalogScreenModel.onAction(CatalogAction.AddItems(inCatalog.items))
        // Falls back to a generic phrase when the order carries no customer name.
        val name = order.customerName ?: "this customer"
        // Example: two usual items missing gives "Added Ann's usual items. 2 no longer in your
        // catalog." With none missing, the message ends after "items.". The add action is still
        // sent when every item was missing.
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
        // The customer is looked up in the picker's loaded list, so the editor only opens once
        // that list contains the linked customer.
        val customer = readCustomerPickerState(customerPickerState).customers
            .firstOrNull { it.customerId == order.linkedCustomerId }
        val businessId = readBusinessState(businessState).businessId
        if (customer == null || businessId == null) return
        // The editor is seeded from the order's current cart, converted to usual items, rather
        // than from any saved regular order.
        regularOrderEditorScreenModel.onAction(
            RegularOrderEditorAction.Open(
                businessId = businessId,
                userId = userId,
                customer = customer,
                startItems = order.toUsualItems()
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
        // Any status line left over from an earlier send is cleared as soon as the address is
        // edited.
        writeReceiptEmailAddress(receiptEmailAddress, it)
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
        businessDetails: State<BusinessDomain>,
        keptCredit: State<KeptStoreCredit?>,
        analyticsTracker: AnalyticsTracker
    ) {
        // The busy flag and the status text are set before the coroutine starts, so the sheet
        // reflects the tap at once. The holders are passed to receiptPrintEffect so it can update
        // them when it finishes.
        writeReceiptActionInProgress(receiptActionInProgress, true)
        writeReceiptStatusMessage(receiptStatusMessage, "Sending invoice to printer...")
        scope.launch {
            // keptCredit is passed as a State, so the effect reads whatever credit has loaded by
            // the time it runs.
            receiptPrintEffect(receiptOrder, servedByName, catalogState, businessDetails, keptCredit, receiptActionInProgress, analyticsTracker, receiptStatusMessage)
        }
    }

    /**
     * Hands the receipt that was already generated for the sheet to shareInvoice. Unlike print and
     * email, it clears the status line rather than showing a sending message.
     */
    private fun printSuccessReceipt(
        scope: CoroutineScope,
        receiptActionInProgress: MutableState<Boolean>,
        receiptStatusMessage: MutableState<String?>,
        successReceipt: ReceiptDomain,
        analyticsTracker: AnalyticsTracker
    ) {
        writeReceiptActionInProgress(receiptActionInProgress, true)
        writeReceiptStatusMessage(receiptStatusMessage, null)
        scope.launch {
            shareInvoice(successReceipt, receiptActionInProgress, analyticsTracker, receiptStatusMessage)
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
        businessDetails: State<BusinessDomain>,
        keptCredit: State<KeptStoreCredit?>,
        analyticsTracker: AnalyticsTracker
    ) {
        val targetEmail = readReceiptEmailAddress(receiptEmailAddress).trim()
        if (targetEmail.isBlank() || !targetEmail.contains("@")) {
            writeReceiptStatusMessage(receiptStatusMessage, "Enter a valid email address first.")
            return
        }
        writeReceiptActionInProgress(receiptActionInProgress, true)
        writeReceiptStatusMessage(receiptStatusMessage, "Sending invoice email...")
        scope.launch {
            // The trimmed address is what gets sent, not the raw draft.
            emailInvoice(receiptDeliveryRepository, receiptOrder, targetEmail, servedByName, catalogState, businessDetails, keptCredit, receiptActionInProgress, analyticsTracker, receiptStatusMessage)
        }
    }

    /**
     * Composes the catalog body inside the tour overlay. It shows the loading spinner and the
     * error dialog, builds callbacks remembered against the stable State holders, passes plain
     * values to CatalogScreenContent, and shows the payment success sheet while a completed order
     * is set. It reads every state from ctx, so it recomposes whenever any of them change.
     */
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

        // The spinner is added alongside the content; nothing returns early, so the content below
        // is still composed while loading.
        if (productState.value.isLoading || catalogState.value.loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }

        // Both the flag and a live error are required, so a flag left true after the errors clear
        // shows nothing. onDismiss is remembered without keys because it only touches
        // showErrorDialog, which is the same remembered object on every composition.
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

        // A null customer id is ignored, so no selection action is sent.
        val onCustomerSelected = remember(ctx.catalogScreenModel) {
            { customerId: String? -> customerId?.let { selectCustomer(ctx.catalogScreenModel, it) } ?: Unit }
        }
        val onLogOrderSelected = remember(ctx.catalogScreenModel) {
            { order: OrderDomain -> setActiveOrder(ctx.catalogScreenModel, order) }
        }
        // Keyed on the catalogState holder, which stays the same object across compositions, so
        // the prompt action is built once and reads the receipt settings when checkout completes.
        val onCheckoutComplete = remember(catalogState) {
            maybeShowReceiptPromptAction(
                catalogState,
                ctx.completedReceiptOrder,
                ctx.receiptEmailAddress,
                ctx.receiptStatusMessage,
            )
        }
        // This holder is rebuilt on every composition, but each callback inside it is remembered
        // against the states it captures. Changing the customer is allowed for every mode except HIDE.
        val orderCustomerActions = CatalogOrderCustomerActions(
            allowChange = customerPickerState.value.orderCustomerMode != OrderCustomerMode.HIDE,
            onChange = remember(ctx.catalogScreenModel) {
                { order: OrderDomain -> requestChangeCustomer(ctx.catalogScreenModel, order) }
            },
            hasRegularOrder = remember(regularOrdersState) {
                { order: OrderDomain -> isLinkedToCustomer(regularOrdersState, order) }
            },
            onAddUsualItems = remember(regularOrdersState, liveProducts, ctx.catalogScreenModel) {
                { order: OrderDomain -> addUsualItems(ctx.catalogScreenModel, regularOrdersState, liveProducts, order) }
            },
            onSaveAsRegular = remember(customerPickerState, businessState, ctx.regularOrderEditorScreenModel, ctx.userId) {
                { order: OrderDomain -> openRegularOrderEditor(ctx.regularOrderEditorScreenModel, ctx.userId, customerPickerState, businessState, order) }
            },
        )

        // Receives snapshots of each state value plus the live screen models, so the content can
        // both render and send actions itself.
        CatalogScreenContent(
            productState = productUiState,
            facetFlowState = facetFlowUiState,
            catalogState = liveUiState,
            onCustomerSelected = onCustomerSelected,
            completeOrder = onLogOrderSelected,
            paymentState = paymentState.value,
            businessId = businessState.value.businessId,
            activeBusiness = businessDetails.value,
            businessType = businessType,
            authState = authState.value,
            paymentScreenModel = ctx.paymentScreenModel,
            productScreenModel = ctx.productScreenModel,
            userState = userState.value,
            catalogScreenModel = ctx.catalogScreenModel,
            onCompletedPaymentReceiptPrompt = onCheckoutComplete,
            externalSnackbarHostState = ctx.snackbarHostState,
            customerActions = orderCustomerActions,
        )

        // The sheet lives exactly as long as completedReceiptOrder is non-null; its dismiss sets
        // the order back to null.
        ctx.completedReceiptOrder.value?.let { receiptOrder ->
            val servedByUser = userState.value.currentActiveUser
            // Falls back to "Cashier" when there is no active user or the display name is blank.
            val servedByName = servedByUser?.getDisplayName()?.takeIf { it.isNotBlank() } ?: "Cashier"
            val keptCreditOrderId = receiptOrder.orderId
            // Keyed by order id so the ledger is read once per completed order.
            val keptCredit = produceState<KeptStoreCredit?>(null, keptCreditOrderId) {
                produceKeptCredit(ctx.creditLedgerLocal, receiptOrder)
            }
            // Generated on every recomposition while the sheet is open, so changes to the
            // business, the settings or the kept credit show up immediately.
            val successReceipt = ReceiptGenerator.generateReceipt(
                order = receiptOrder,
                business = businessDetails.value,
                servedBy = servedByName,
                footerNote = catalogState.value.receiptSettings.footerNote,
                settings = catalogState.value.documentSettings,
                storeCredit = keptCredit.value
            )
            // canShare is always true; only printing and email depend on settings.
            PaymentSuccessSheet(
                receipt = successReceipt,
                canPrint = canPrintReceiptAction,
                canShare = true,
                canEmail = canEmailReceiptAction,
                emailAddress = ctx.receiptEmailAddress.value,
                onEmailAddressChange = remember {
                    { email: String ->
                        onReceiptEmailChanged(ctx.receiptEmailAddress, ctx.receiptStatusMessage, email)
                    }
                },
                onPrintReceipt = remember(
                    ctx.scope, catalogState, receiptOrder, businessDetails, servedByName,
                    keptCredit, ctx.analyticsTracker,
                ) {
                    {
                        // Recreated whenever the receipt order, the served-by name or the other
                        // keyed values change, so a tap always prints the current order.
                        sendReceiptToPrinter(
                            ctx.scope, ctx.receiptActionInProgress, ctx.receiptStatusMessage, receiptOrder,
                            servedByName, catalogState, businessDetails, keptCredit, ctx.analyticsTracker,
                        )
                    }
                },
                onShareReceipt = remember(ctx.scope, successReceipt, ctx.analyticsTracker) {
                    {
                        // Keyed on successReceipt, so this lambda is rebuilt after keptCredit
                        // loads and then shares the newer receipt.
                        printSuccessReceipt(
                            ctx.scope, ctx.receiptActionInProgress, ctx.receiptStatusMessage,
                            successReceipt, ctx.analyticsTracker,
                        )
                    }
                },
                onEmailReceipt = remember(
                    ctx.scope, ctx.receiptDeliveryRepository, catalogState, receiptOrder,
                    businessDetails, servedByName, keptCredit, ctx.analyticsTracker,
                ) {
                    {
                        // The address is read from the holder when the lambda runs, not captured,
                        // so typing in the email field does not need to rebuild this callback.
                        sendReceiptByEmail(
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
                        // The email draft is left as it is here; maybeShowReceiptPrompt resets it
                        // before the next order's sheet opens.
                        ctx.completedReceiptOrder.value = null
                        ctx.receiptActionInProgress.value = false
                        ctx.receiptStatusMessage.value = null
                    }
                }
            )
        }
    }

    /**
     * Chooses the tour for the current state, wraps the catalog body in the tour overlay, and
     * draws the pull-refresh hint inside the pull-to-refresh box.
     */
    @Composable
    private fun pullToRefreshContent(
        isAnyLoading: Boolean,
        tabNavigator: TabNavigator,
        userId: String,
        onboardingScreenModel: OnboardingScreenModel,
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        pullRefreshHintState: State<PullRefreshHintUiState>,
        ctx: CatalogBodyContext,
        boxScope: BoxScope,
    ) {
        // An active sale takes priority over an empty catalog. For example, with a customer
        // selected and no products loaded, the sale tour is shown, not the empty-catalog one.
        val catalogTour = when {
            ctx.catalogState.value.activeCustomerId != null -> TourScreen.CATALOG_SALE
            ctx.liveProducts.value.isEmpty() -> TourScreen.CATALOG_EMPTY
            else -> TourScreen.CATALOG
        }

        // The tour is disabled while anything is loading, and its screen key changes with the
        // chosen tour.
        TourOverlay(
            screenKey = catalogTour.key,
            userId = userId,
            steps = when (catalogTour) {
                TourScreen.CATALOG_SALE -> listOf(
                    TourStep(
                        title = "Price tier",
                        description = "Switch this sale between retail, wholesale and reseller prices before you add items.",
                        target = CATALOG_PRICE_TIER_TARGET
                    ),
                    TourStep(
                        title = "Products or services",
                        description = "Switch to Services to charge for things like delivery or cutting.",
                        target = CATALOG_ITEM_TYPE_TARGET
                    ),
                    TourStep(
                        title = "Checkout",
                        description = "Items you tap land here. Pick a customer, then take payment by cash or M-Pesa.",
                        target = CATALOG_CHECKOUT_TARGET
                    ),
                    TourStep(
                        title = "Your open sales",
                        description = "Tap the basket to review this sale and take payment by cash or M-Pesa.",
                        target = CATALOG_BASKET_TARGET
                    ),
                )
                // This single step has no target; its action switches the tab navigator to the
                // Inventory tab.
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
                        target = CATALOG_START_SALE_TARGET
                    ),
                    TourStep(
                        title = "Scanner and receipts",
                        description = "Connect your barcode scanner and set up invoice details here.",
                        target = CATALOG_SCANNER_SETTINGS_TARGET
                    ),
                )
            },
            onboardingScreenModel = onboardingScreenModel,
            enabled = !isAnyLoading
        ) {
            // The catalog body is composed as the overlay's content, so the tour draws over it.
            catalogContentBody(ctx)
        }
        // Calls the overlay in PullToRefreshBox's BoxScope, passed in as boxScope, so it is laid
        // out in that box rather than inside the tour's content.
        with(boxScope) {
            PullRefreshHintOverlay(
                state = pullRefreshHintState.value,
                onAction = pullRefreshHintActionHandler(pullRefreshHintScreenModel),
            )
        }
    }

    /**
     * Hosts the pull-to-refresh box around the tour and catalog body; a pull runs refreshAll with
     * the ids resolved in this composition.
     */
    @Composable
    private fun contentBody(
        resolvedBusinessId: String?,
        resolvedUserId: String?,
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        backgroundSyncManager: BackgroundSyncManager,
        isRefreshing: MutableState<Boolean>,
        isAnyLoading: Boolean,
        tabNavigator: TabNavigator,
        onboardingScreenModel: OnboardingScreenModel,
        pullRefreshHintState: State<PullRefreshHintUiState>,
        ctx: CatalogBodyContext,
    ) {
        // Reading the value here ties the indicator to isRefreshing, which refreshAll sets on a
        // pull and the refresh effect in Content receives.
        val isRefreshingVal = isRefreshing.value
        PullToRefreshBox(
            isRefreshing = isRefreshingVal,
            onRefresh = { refreshAll(resolvedBusinessId, pullRefreshHintScreenModel, backgroundSyncManager, isRefreshing, resolvedUserId, ctx.catalogScreenModel, ctx.productScreenModel) },
            modifier = Modifier.fillMaxSize(),
        ) {
            // `this` is the PullToRefreshBox's BoxScope, handed on so the hint overlay can be
            // placed inside that box.
            pullToRefreshContent(isAnyLoading, tabNavigator, ctx.userId, onboardingScreenModel, pullRefreshHintScreenModel, pullRefreshHintState, ctx, this)
        }
    }
}
