package com.garmenix.project.ui.screens.catalog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintOverlay
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintUiState
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.navigation.tabs.InventoryTab
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.onboarding.TourOverlay
import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.screens.onboarding.TourStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import org.koin.core.parameter.parametersOf

/**
 * isPinnedTab only selects the store key for the pull-refresh hint. The rest of the screen behaves
 * the same either way.
 */
class CatalogScreen(
    private val isPinnedTab: Boolean = false,
) : Screen {

    @Composable
    override fun Content() {
        val resolvedBusinessId = rememberBusinessId()

        // The catalog model is created with the resolved business id as its Koin parameter.
        val catalogScreenModel = getScreenModel<CatalogScreenModel>() { parametersOf(resolvedBusinessId) }

        // The remember key is evaluated on every recomposition, so the wrapped repository is
        // replaced whenever Injection returns an instance that compares unequal to the previous
        // one.
        val authRepository = remember(Injection.instance<AuthRepository>()) { mutableStateOf(Injection.instance<AuthRepository>()) }
        val authState = authRepository.value.authState.collectAsState();

        val tabNavigator = LocalTabNavigator.current

        val onboardingScreenModel = getScreenModel<OnboardingScreenModel>()
        val analyticsTracker = Injection.instance<AnalyticsTracker>()

        val businessRepository = Injection.instance<BusinessRepository>()
        val businessState = businessRepository.businessState.collectAsState()
        val businessType = businessState.value.business?.businessType ?: BusinessType.RETAIL

        val regularOrderRepository = Injection.instance<RegularOrderRepository>()
        val regularOrdersState = regularOrderRepository.ordersState.collectAsState()

        val regularOrderEditorScreenModel: RegularOrderEditorScreenModel = getScreenModel<RegularOrderEditorScreenModel>()

        val creditLedgerLocal = Injection.instance<CreditLedgerLocalRepository>()

        val productScreenModel = getScreenModel<ProductScreenModel>()


        val receiptDeliveryRepository = remember { Injection.instance<ReceiptDeliveryRepository>() }

        val printService = remember {
            Injection.instance<AndroidPrinterService>()
        }

        val customerPickerScreenModel = getScreenModel<CustomerPickerScreenModel>()
        val customerPickerState = customerPickerScreenModel.state.collectAsState()

        val productState = productScreenModel.state.collectAsState()

        val catalogState = catalogScreenModel.state.collectAsState()

        val paymentScreenModel = getScreenModel<PaymentScreenModel>()
        val paymentState = paymentScreenModel.state.collectAsState()

        val facetFlowState = paymentScreenModel.facetFlowState.collectAsState()

        val userState = authState

        // Any state other than Authenticated yields an empty userId. Callers treat the empty
        // string as "no user", as the guard before checkAndDeleteOrders shows.
        var userId = when (val currentUser = userState.value) {
            is UserState.Authenticated -> {
                currentUser.user.id
            }

            else -> {
                ""
            }
        }

        // The flow starts from emptyList() until the first emission. Until then the tour selection
        // below sees an empty catalog.
        val liveProducts = catalogScreenModel.products()
            .map { products ->
                products.map { it.toProductDomain() }
            }
            .collectAsState(initial = emptyList())

        val snackbarHostState = remember { SnackbarHostState() }

        // This is remembered once with fixed values. Later changes to businessState do not reach
        // it.
        val businessDetails = remember {
            mutableStateOf(
                BusinessDetails(
                    businessName = "Sample Store",
                    businessAddress = "Sample Town",
                    phone = "+10000000000",
                    email = "-",

                    )
            )
        }

        // These holders for receipt state are remembered here and passed down as MutableState, so
        // their values survive recomposition of the nested content.
        val completedReceiptOrder = remember { mutableStateOf<Order?>(null) }
        val receiptEmailAddress = remember { mutableStateOf("") }
        val receiptStatusMessage = remember { mutableStateOf<String?>(null) }
        val showErrorDialog = remember { mutableStateOf(false) }
        // Both capabilities are queried again on every recomposition because they are not
        // remembered.
        val canPrintReceiptAction = printService.canPrintReceipt()
        val canEmailReceiptAction = printService.canEmailReceipt()
        val scope = rememberCoroutineScope()

        val receiptActionInProgress = remember { mutableStateOf(false) }

        // The tour overlay is disabled while any screen model is loading.
        val isAnyLoading = catalogState.value.isLoading || paymentState.value.isLoading || productState.value.isLoading

        val pullRefreshHintScreenModel = getScreenModel<PullRefreshHintScreenModel>()
        val backgroundSyncManager = remember { Injection.instance<BackgroundSyncManager>() }
        // The pull-hint flag is keyed by catalog context (pinned or not).
        pullRefreshHintScreenModel.ensureSeeded(
            businessId = resolvedBusinessId,
            userId = userId,
            storeKey = PullRefreshHints.catalogKey(isPinnedTab),
        )
        // The seeding call above runs on every recomposition and also runs with an empty userId
        // when no user is signed in.
        val pullRefreshHintState = pullRefreshHintScreenModel.state.collectAsState()
        // This flag is owned here and handed to refreshCatalog, so the refresh indicator state
        // outlives recompositions of contentBody.
        val isRefreshing = remember { mutableStateOf(false) }

        // Everything else on the screen sits inside this boundary, including the Scaffold, the
        // pull-to-refresh box and the overlays.
        screenScopeBoundary(true) {
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                containerColor = MaterialTheme.colorScheme.background,
                snackbarHost = {
                    SnackbarHost(hostState = snackbarHostState)
                },
            ) { paddingValues ->
                // send the pending removed offline orders to the server
                if(userId.isNotEmpty()) {
                    // This runs from the composition body, so it fires on every recomposition of
                    // the Scaffold content, not once. It is skipped only while userId is empty.
                    catalogScreenModel.checkAndDeleteOrders(resolvedBusinessId = resolvedBusinessId, userId = userId)
                }
                Box(
                    modifier = Modifier.fillMaxSize().padding(paddingValues)
                ) {
                    // resolvedUserId and userId are both given the same value here.
                    contentBody(resolvedBusinessId, userId, catalogScreenModel, productScreenModel, pullRefreshHintScreenModel, backgroundSyncManager, isRefreshing, isAnyLoading, tabNavigator, userId, onboardingScreenModel, catalogState, liveProducts, businessType, paymentScreenModel, snackbarHostState, regularOrdersState, customerPickerState, businessState, regularOrderEditorScreenModel, productState, showErrorDialog, facetFlowState, paymentState, businessDetails, authState, userState, completedReceiptOrder, receiptEmailAddress, receiptStatusMessage, creditLedgerLocal, canPrintReceiptAction, canEmailReceiptAction, scope, analyticsTracker, receiptDeliveryRepository, receiptActionInProgress, pullRefreshHintState)
                }
            }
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
