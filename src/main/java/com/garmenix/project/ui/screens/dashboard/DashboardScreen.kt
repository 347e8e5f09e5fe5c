/*
 * Builds the dashboard screen: it obtains the screen models and services from Koin, collects each
 * model's state, and starts the side effects that load data for the active business. Those effects
 * are keyed on the business id, the inventory id, the business type, the user id and the loading
 * flags, so they restart when any of these change. The rendered tree nests inside a VIEW_REPORTS
 * access gate in this order: a pull-to-refresh box, then the dashboard tour, then the body that
 * shows a skeleton, a retry prompt or the real content. A pull gathers the current business id and
 * inventory, then sends fetch actions to the product, raw material, stock adjustment and order
 * models. It also notifies the pull hint, background sync and subscription models. A shared
 * refreshing flag drives the pull indicator; a pull sets it and a loading effect later receives
 * it.
 */
package com.garmenix.project.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsScreen
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.CustomerOrderStart
import com.garmenix.project.domain.services.InventoryTabIntentRouter
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.review.AppReviewPromptEffect
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.LocalRequestNotificationPermission
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.SubscriptionBanner
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintEvent
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintOverlay
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintUiState
import com.garmenix.project.ui.screens.composables.dashboard.DashboardContent
import com.garmenix.project.ui.screens.composables.dashboard.DashboardSkeleton
import com.garmenix.project.ui.screens.composables.dashboard.DashboardSyncStuckNoticeComponent
import com.garmenix.project.ui.screens.composables.dialogs.ProductErrorDialog
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.navigation.tabs.InventoryTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.rememberTabAccessLostHandler
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersEvent
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersScreenModel
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersUiState
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthAction
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthEvent
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthScreenModel
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthUiState
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewEvent
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewAction
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewPrompt
import com.garmenix.project.ui.screens.dashboard.whatsnew.featureTipDestination
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewScreenModel
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewUiState
import com.garmenix.project.ui.screens.expense.ExpenseEvent
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.expense.ExpenseUiState
import com.garmenix.project.ui.screens.inventory.InventoryScreen
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowEvent
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductEvent
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentAction
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentEvent
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_ACCOUNTS_TARGET
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_CHART_MODE_TARGET
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_CUSTOMERS_TARGET
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_EXPENSES_TARGET
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_PRODUCT_INSIGHTS_TARGET
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_STOCK_TRACKER_TARGET
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.onboarding.TourOverlay
import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.screens.onboarding.TourStep
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.profile.SubscriptionAction
import com.garmenix.project.ui.screens.profile.SubscriptionEvent
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.AppWebUrls
import com.garmenix.project.ui.utils.ScreenAccessGate
import org.koin.compose.koinInject

/**
 * The dashboard home screen: wires the screen models and side effects, then renders the body
 * inside an access gate.
 */
class DashboardScreen : Screen {
  /**
   * Runs on every recomposition, and each koinScreenModel call returns the same model instance for
   * as long as this screen stays on the navigator. State objects are passed down as State rather
   * than as plain values, so helpers and callbacks read the latest value when they run instead of
   * a value captured earlier.
   */
  @Composable
  override fun Content() {
    // Records the view through the shared helper. The LaunchedEffect below separately sends an
    // analytics event.
    RecordScreenView(ScreenViewKey.DASHBOARD)
    val orderScreenModel = koinScreenModel<OrderScreenModel>()
    val productScreenModel = koinScreenModel<ProductScreenModel>()
    val rawMaterialScreenModel = koinScreenModel<RawMaterialScreenModel>()
    val stockAdjustmentScreenModel = koinScreenModel<StockAdjustmentScreenModel>()
    val expenseScreenModel = koinScreenModel<ExpenseScreenModel>()
    val facetFlowScreenModel = koinScreenModel<FacetFlowScreenModel>()
    val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
    val businessScreenModel = koinScreenModel<BusinessScreenModel>()
    val dashboardScreenModel: DashboardScreenModel = koinScreenModel<DashboardScreenModel>()
    val userScreenModel = koinScreenModel<UserScreenModel>()
    val onboardingScreenModel = koinScreenModel<OnboardingScreenModel>()
    val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
    val whatsNewScreenModel = koinScreenModel<WhatsNewScreenModel>()
    val syncHealthScreenModel = koinScreenModel<SyncHealthScreenModel>()
    val pullRefreshHintScreenModel = koinScreenModel<PullRefreshHintScreenModel>()
    val pullRefreshHintState = pullRefreshHintScreenModel.state.collectAsState()
    val syncHealthState = syncHealthScreenModel.state.collectAsState()
    val dashboardCustomersScreenModel = koinScreenModel<DashboardCustomersScreenModel>()
    val dashboardCustomersState = dashboardCustomersScreenModel.state.collectAsState()
    val customerOrderRouter = koinInject<CustomerOrderRouter>()
    // Remembered so that the sync health effect and the OraSnackbarHost drawn in the refresh box
    // share one host; a new instance on each recomposition would disconnect them.
    val syncSnackbarHostState = remember { SnackbarHostState() }
    val backgroundSyncManager = koinInject<BackgroundSyncManager>()
    val analyticsTracker = koinInject<AnalyticsTracker>()
    // Remembered so that the access gate and the access-lost handler share a single use case
    // instance across recompositions.
    val accessManager = remember { AccessManagerUseCase() }
    val requestNotificationPermission = LocalRequestNotificationPermission.current

    // Keyed on Unit, so the event is sent once each time this content enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
      analyticsTracker.track(AnalyticsEvent.ScreenViewed(AnalyticsScreen.DASHBOARD))
    }

    val orderState = orderScreenModel.state.collectAsState()
    val productState = productScreenModel.state.collectAsState()
    val rawMaterialState = rawMaterialScreenModel.state.collectAsState()
    val expenseState = expenseScreenModel.state.collectAsState()
    val facetFlowState = facetFlowScreenModel.state.collectAsState()
    val businessState = businessScreenModel.state.collectAsState()
    val authState = authenticationScreenModel.state.collectAsState()
    val dashboardState = dashboardScreenModel.state.collectAsState()
    val userState = userScreenModel.state.collectAsState()
    val subscriptionUiState = subscriptionScreenModel.state.collectAsState()

    // Both flags are recomputed from the current subscription status on every recomposition.
    // Before the subscription loads, they follow whatever status the state holds at that point.
    val hasGrowthAccess =
        EntitlementUseCase.check(GatedFeature.Analytics, subscriptionUiState.value.status).isAllowed
    val hasFullAccess =
        EntitlementUseCase.check(GatedFeature.InventoryWrite, subscriptionUiState.value.status)
            .isAllowed

    // A missing user id becomes an empty string. An empty string is blank, so the pull-refresh
    // hint effect skips until the user is known.
    val currentUserId = authState.value.currentUserId.orEmpty()

    // Receives the business id as it stands. A change of business gives this effect a new input.
    AppReviewPromptEffect(businessId = businessState.value.businessId)

    // Shared refreshing flag. onRefresh sets it to true, the loading effect below receives it, and
    // PullToRefreshBox reads it to show its indicator.
    val isRefreshing = remember { mutableStateOf(false) }

    // The initial BusinessDomain() covers the time before the flow emits, and the elvis covers a
    // null emission. Downstream code therefore always has a non-null business, whose businessId
    // may be blank.
    val businessDetails =
        businessState.value.activeBusiness.collectAsState(initial = BusinessDomain()).value ?: BusinessDomain()
    val inventoryId = businessDetails.inventoryId

    // currentOrThrow throws if no navigator is provided. Order screens are pushed on this
    // navigator, while the what's-new destinations outside the tabs use the root one.
    val navigator = LocalNavigator.currentOrThrow
    // The root navigator serves what's-new destinations that live outside the tab stack; the local
    // navigator is passed to the gate and the content.
    val rootNavigator = LocalRootNavigator.currentOrThrow
    // Read without a throw, unlike the two navigators above.
    val tabNavigator = LocalTabNavigator.current
    val inventoryTabIntentRouter = koinInject<InventoryTabIntentRouter>()
    val uriHandler = LocalUriHandler.current

    // What's new prompt and the navigation it requests.
    val whatsNewState = whatsNewScreenModel.state.collectAsState()
    // A blank business id or an unloaded subscription skips the check; it runs again once both
    // are known, so an unloaded status never counts as access.
    LaunchedEffect(businessDetails.businessId, subscriptionUiState.value.hasLoaded) {
      // Passes the subscription status read at this moment. Because hasLoaded is a key, a check
      // that was skipped runs as soon as loading completes.
      if (businessDetails.businessId.isNotBlank() && subscriptionUiState.value.hasLoaded) {
        whatsNewScreenModel.onAction(WhatsNewAction.Check(businessDetails, subscriptionUiState.value.status))
      }
    }
    // Each handled event is consumed afterwards so it is not replayed.
    LaunchedEffect(whatsNewState.value.event) {
      // The effect restarts whenever the event value changes. After an event is consumed, the
      // state holds null again and the null branch does nothing.
      when (val event = whatsNewState.value.event) {
        WhatsNewEvent.OpenChangelog -> {
          // trimEnd('/') removes any trailing slashes from the site URL, so exactly one slash
          // comes before "changelog" whether or not the configured URL ends in one.
          uriHandler.openUri("${AppWebUrls.siteUrl.trimEnd('/')}/changelog")
          whatsNewScreenModel.onAction(WhatsNewAction.ConsumeEvent)
        }
        is WhatsNewEvent.OpenFeature -> {
          // A feature with no destination pushes nothing, yet its event is still consumed. Inventory
          // reads the tab navigator, so it opens in its tab through the tab's intent.
          when (val target = featureTipDestination(event.action)) {
            is InventoryScreen -> {
              // The intent is requested before the tab switch, so the inventory tab has its
              // initial type and dialog flags ready when it becomes current.
              inventoryTabIntentRouter.requestOpen(target.initialType, target.openAddDialogOnLaunch, target.openCategoryDialogOnLaunch)
              // Switches tabs instead of pushing a screen, so inventory opens inside its own tab.
              tabNavigator.current = InventoryTab
            }
            null -> Unit
            else -> rootNavigator.push(target)
          }
          // Consumed after every feature outcome: inventory, a pushed screen, or no destination at
          // all.
          whatsNewScreenModel.onAction(WhatsNewAction.ConsumeEvent)
        }
        null -> Unit
      }
    }

    // The prompt renders the current state and sends its actions back to the same screen model.
    WhatsNewPrompt(whatsNewState.value, whatsNewScreenModel::onAction)

    // A new event value restarts this effect; the event is consumed once the snackbar is gone.
    LaunchedEffect(syncHealthState.value.event) {
      // Receives the screen model and the State itself, not a captured value, so the helper sees
      // the latest sync health state while the snackbar is on screen.
      showSyncHealthSnackbar(syncSnackbarHostState, syncHealthScreenModel, syncHealthState)
    }

    // Observe sync health, customers, orders and the users when the business changes.
    LaunchedEffect(businessState.value.businessId) {
      // Keyed on the business id alone. A change of user does not restart this effect, but
      // userState is passed as State, so the helper reads its current value.
      observeDashboardData(
          businessState, syncHealthScreenModel, dashboardCustomersScreenModel,
          orderScreenModel, userScreenModel, userState,
      )
    }

    // Needs a non-blank user id. It runs again if the business or the user changes.
    LaunchedEffect(businessState.value.businessId, currentUserId) {
      if (currentUserId.isNotBlank()) {
        // Receives businessState as State, so the helper reads the business id at the time it
        // runs.
        startPullRefreshHint(pullRefreshHintScreenModel, currentUserId, businessState)
      }
    }

    // Load the inventory data of the active business.
    LaunchedEffect(businessState.value.businessId, inventoryId, businessDetails.businessType) {
      // The business type is a key because refreshData fetches raw materials only for some
      // business types. A change of type alone therefore restarts the load.
      fetchInventoryData(
          businessState, inventoryId, productScreenModel, businessDetails, rawMaterialScreenModel,
          expenseScreenModel, stockAdjustmentScreenModel, facetFlowScreenModel,
      )
    }

    // Covers only products and orders. User loading is left out here, although the skeleton and
    // the tour ready flag both check it.
    val isAnyLoading = productState.value.isLoading || orderState.value.loading
    // Restarts each time isAnyLoading flips, for example false to true when a pull begins fetching
    // and true to false when fetching ends. It passes the new value together with the shared
    // refreshing flag.
    LaunchedEffect(isAnyLoading) {
      stopRefreshingAfterDelay(isAnyLoading, isRefreshing)
    }

    // Gate the whole dashboard screen by the VIEW_REPORTS action.
    ScreenAccessGate(
        navigator = navigator,
        userState = userState.value,
        accessManager = accessManager,
        requiredAction = AccessAction.VIEW_REPORTS,
        // The gate only reports a lost access with the role that lost it.
        onAccessLost = rememberTabAccessLostHandler(accessManager).let { lost -> { role: RoleDomain? -> role?.let(lost) } }
    ) {
      // Resolves to the private DashboardContent of this class, which takes the State objects and
      // the models. The body content below calls the shared composable of the same name through
      // its full package path.
      DashboardContent(
          businessState = businessState,
          inventoryId = inventoryId,
          businessDetails = businessDetails,
          rawMaterialScreenModel = rawMaterialScreenModel,
          productScreenModel = productScreenModel,
          stockAdjustmentScreenModel = stockAdjustmentScreenModel,
          orderScreenModel = orderScreenModel,
          pullRefreshHintScreenModel = pullRefreshHintScreenModel,
          backgroundSyncManager = backgroundSyncManager,
          subscriptionScreenModel = subscriptionScreenModel,
          isRefreshing = isRefreshing,
          userId = currentUserId,
          onboardingScreenModel = onboardingScreenModel,
          syncSnackbarHostState = syncSnackbarHostState,
          productState = productState,
          orderState = orderState,
          userState = userState,
          authenticationScreenModel = authenticationScreenModel,
          requestNotificationPermission = requestNotificationPermission,
          userScreenModel = userScreenModel,
          authState = authState,
          syncHealthScreenModel = syncHealthScreenModel,
          navigator = navigator,
          dashboardScreenModel = dashboardScreenModel,
          hasGrowthAccess = hasGrowthAccess,
          hasFullAccess = hasFullAccess,
          customerOrderRouter = customerOrderRouter,
          syncHealthState = syncHealthState,
          rawMaterialState = rawMaterialState,
          expenseState = expenseState,
          facetFlowState = facetFlowState,
          dashboardState = dashboardState,
          dashboardCustomersState = dashboardCustomersState,
          pullRefreshHintState = pullRefreshHintState,
      )
    }
  }

    /* =====================================================
       🔹 STATE READERS
       ===================================================== */

    private fun readPullRefreshHintState(
        state: State<PullRefreshHintUiState>
    ) = state.value

    private fun readSyncHealthState(
        state: State<SyncHealthUiState>
    ) = state.value

    private fun readDashboardCustomersState(
        state: State<DashboardCustomersUiState>
    ) = state.value

    private fun readOrderState(
        state: State<OrderUiState>
    ) = state.value

    private fun readProductState(
        state: State<ProductUiState>
    ) = state.value

    private fun readRawMaterialState(
        state: State<RawMaterialUiState>
    ) = state.value

    private fun readExpenseState(
        state: State<ExpenseUiState>
    ) = state.value

    private fun readFacetFlowState(
        state: State<FacetFlowUiState>
    ) = state.value

    /**
     * refreshData calls this at the moment of the pull, so it reads the business id as it stands
     * then and not as it was when the refresh lambda was remembered.
     */
    private fun readBusinessState(
        state: State<BusinessUiState>
    ) = state.value

    private fun readAuthState(
        state: State<AuthenticationUiState>
    ) = state.value

    private fun readDashboardState(
        state: State<DashboardUiState>
    ) = state.value

    private fun readUserState(
        state: State<UserUiState>
    ) = state.value

    private fun readSubscriptionState(
        state: State<SubscriptionUiState>
    ) = state.value

    private fun readIsRefreshing(
        state: MutableState<Boolean>
    ) = state.value

    /**
     * Writing through the MutableState updates every reader of the shared refreshing flag,
     * including PullToRefreshBox.
     */
    private fun writeIsRefreshing(
        state: MutableState<Boolean>,
        value: Boolean
    ) {
        state.value = value
    }

    private fun readWhatsNewState(
        state: State<WhatsNewUiState>
    ) = state.value

    /* =====================================================
       🔄 REFRESH LOGIC
       ===================================================== */

    private fun refreshData(
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        backgroundSyncManager: BackgroundSyncManager,
        subscriptionScreenModel: SubscriptionScreenModel,
        businessState: State<BusinessUiState>,
        inventoryId: String?,
        businessDetails: BusinessDomain,
        rawMaterialScreenModel: RawMaterialScreenModel,
        productScreenModel: ProductScreenModel,
        stockAdjustmentScreenModel: StockAdjustmentScreenModel,
        orderScreenModel: OrderScreenModel,
    ) {
        // Inventory data is only reloaded when the business has an inventory;
        // raw materials only for the business types that track them.
        readBusinessState(businessState).businessId?.let { businessId ->
            if (inventoryId != null) {
                // For example, a RestaurantStore with an inventory fetches raw materials,
                // products, product updates and stock requests. Any other business type that has
                // an inventory fetches everything in that list except raw materials.
                if (businessDetails.businessType == BusinessType.RestaurantStore ||
                    businessDetails.businessType == BusinessType.ManufacturingStore
                ) {
                    rawMaterialScreenModel.onAction(
                        RawMaterialAction.FetchRawMaterials(businessId)
                    )
                }
                // Product items and product updates are requested one after the other, without
                // waiting for the first request to finish.
                productScreenModel.onAction(ProductAction.FetchProductItems(businessId))
                productScreenModel.onAction(ProductAction.FetchAllProductUpdates(businessId))
                stockAdjustmentScreenModel.onAction(
                    StockAdjustmentAction.FetchRequests(businessId)
                )
            }
        }

        // Orders:
        readBusinessState(businessState).businessId?.let {
            // Orders only need a business id, so they are fetched even when the business has no
            // inventory.
            orderScreenModel.onAction(OrderAction.FetchOrders(it))
        }

        // The steps from here on run on every pull, even when the business id is null and no fetch
        // has been sent.
        pullRefreshHintScreenModel.onAction(PullRefreshHintAction.Pulled)

        // Requests a user sync directly, regardless of whether a business id exists.
        backgroundSyncManager.requestUserSyncNow()

        subscriptionScreenModel.onAction(SubscriptionAction.Refresh)
    }

    /* =====================================================
       ⚡ QUICK-ORDER FROM A REGULAR ORDER
       ===================================================== */

    /**
     * Starts a quick order from a regular order: seeds a fresh order with the
     * regular's customer and items, and tags it with [RegularOrderDomain.id].
     */
    private fun startRegularOrder(
        customerOrderRouter: CustomerOrderRouter,
        regular: RegularOrderDomain,
    ) {
        // The regular order supplies the customer id, the items and its own id. The router
        // receives all three in one CustomerOrderStart.
        customerOrderRouter.start(
            CustomerOrderStart(
                customerId = regular.customerId,
                items = regular.items,
                regularOrderId = regular.id,
            )
        )
    }

    /**
     * Chooses one of three body states: a skeleton while products, orders or users are loading; a
     * retry prompt while the active user is missing; otherwise the sync notice and the dashboard
     * content. The error dialog is checked outside this choice, so it can appear over any of the
     * three states.
     */
    @Composable
    private fun DashboardBody(
        authenticationScreenModel: AuthenticationScreenModel,
        requestNotificationPermission: () -> Unit,
        productState: State<ProductUiState>,
        orderState: State<OrderUiState>,
        userState: State<UserUiState>,
        businessState: State<BusinessUiState>,
        userScreenModel: UserScreenModel,
        authState: State<AuthenticationUiState>,
        syncHealthScreenModel: SyncHealthScreenModel,
        navigator: Navigator,
        dashboardScreenModel: DashboardScreenModel,
        hasGrowthAccess: Boolean,
        hasFullAccess: Boolean,
        customerOrderRouter: CustomerOrderRouter,
        syncHealthState: State<SyncHealthUiState>,
        rawMaterialState: State<RawMaterialUiState>,
        expenseState: State<ExpenseUiState>,
        facetFlowState: State<FacetFlowUiState>,
        dashboardState: State<DashboardUiState>,
        dashboardCustomersState: State<DashboardCustomersUiState>,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Drawn above all three body states, so it stays visible while the skeleton is
            // showing.
            SubscriptionBanner()
            if (
                productState.value.isLoading ||
                orderState.value.loading ||
                userState.value.isLoading
            ) {
                // Any one of the three loading flags is enough to show the skeleton. For example,
                // when products are done but users are still loading, the skeleton stays.
                DashboardSkeleton()
            } else {
                // This check runs only after all loading has finished, so a null user here means
                // loading completed without producing one.
                if (userState.value.currentActiveUser == null) {
                    // The user profile row hasn't arrived; offer a manual retry.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Your user profile for this business is not ready yet.",
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            text = "Retry after the business membership finishes loading.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // Both actions use the ids as they stand when the button is tapped, not as
                        // they were at composition.
                        Button(
                            onClick = {
                                val businessId = businessState.value.businessId
                                if (businessId != null) {
                                    // Does nothing when the business id is null. The user
                                    // observation also needs a non-null current user id.
                                    userScreenModel.onAction(UserAction.FetchUsers(businessId))
                                    val currentUserId = authState.value.currentUserId
                                    if (currentUserId != null) {
                                        userScreenModel.onAction(UserAction.ObserveUser(currentUserId, businessId))
                                    }
                                }
                            }
                        ) { Text("Retry") }
                    }
                } else {
                    // Starts each time this branch enters composition. When a refresh brings the
                    // skeleton back and then the content returns, the permission request runs
                    // again.
                    LaunchedEffect(Unit) {
                        requestNotificationPermission()
                    }
                    // Reads currentActiveUser again and narrows it to a non-null currentUser for
                    // the content call.
                    userState.value.currentActiveUser?.let { currentUser ->
                        Column(modifier = Modifier.fillMaxSize()) {
                            // Only shows when something is stuck.
                            if (syncHealthState.value.stuckCount > 0) {
                                // Receives the count taken from the same state snapshot that
                                // passed the greater-than-zero check.
                                DashboardSyncStuckNoticeComponent(
                                    stuckCount = syncHealthState.value.stuckCount,
                                    onRetry = { syncHealthScreenModel.onAction(SyncHealthAction.RetryNow) },
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                                )
                            }
                            // The full package path calls the shared dashboard composable instead
                            // of this class's private DashboardContent, which has the same name.
                            com.garmenix.project.ui.screens.composables.dashboard.DashboardContent(
                                selectedTab = "Dashboard",
                                orderState = orderState.value,
                                productState = productState.value,
                                rawMaterialState = rawMaterialState.value,
                                expenseList = expenseState.value.expenseList,
                                facetFlowState = facetFlowState.value,
                                navigator = navigator,
                                businessState = businessState.value,
                                dashboardState = dashboardState.value,
                                authState = authState.value,
                                topCustomers = dashboardCustomersState.value.top,
                                dueRegularOrders = dashboardCustomersState.value.due,
                                dashboardScreenModel = dashboardScreenModel,
                                userScreenModel = userScreenModel,
                                currentUser = currentUser,
                                hasGrowthAccess = hasGrowthAccess,
                                hasFullAccess = hasFullAccess,
                                onStartRegularOrder = { regular ->
                                    startRegularOrder(customerOrderRouter, regular)
                                }
                            )
                        }
                    }
                }
            }
        }

        // Needs both the dialog flag and at least one error. For example, a product error while
        // the flag is false shows nothing.
        if (authState.value.showErrorDialog &&
            (productState.value.error != null ||
                orderState.value.error != null)
        ) {
            // Either error may be null here; the check above only ensures that at least one is
            // set.
            ProductErrorDialog(
                productError = productState.value.error,
                orderError = orderState.value.error,
                onDismiss = {
                    authenticationScreenModel.onAction(
                        AuthenticationAction.ToggleErrorDialog(false)
                    )
                }
            )
        }
    }

    // Dashboard body: a full-size pull-to-refresh box that re-runs the data refresh.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun DashboardContent(
        businessState: State<BusinessUiState>,
        inventoryId: String?,
        businessDetails: BusinessDomain,
        rawMaterialScreenModel: RawMaterialScreenModel,
        productScreenModel: ProductScreenModel,
        stockAdjustmentScreenModel: StockAdjustmentScreenModel,
        orderScreenModel: OrderScreenModel,
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        backgroundSyncManager: BackgroundSyncManager,
        subscriptionScreenModel: SubscriptionScreenModel,
        isRefreshing: MutableState<Boolean>,
        userId: String,
        onboardingScreenModel: OnboardingScreenModel,
        syncSnackbarHostState: SnackbarHostState,
        productState: State<ProductUiState>,
        orderState: State<OrderUiState>,
        userState: State<UserUiState>,
        authenticationScreenModel: AuthenticationScreenModel,
        requestNotificationPermission: () -> Unit,
        userScreenModel: UserScreenModel,
        authState: State<AuthenticationUiState>,
        syncHealthScreenModel: SyncHealthScreenModel,
        navigator: Navigator,
        dashboardScreenModel: DashboardScreenModel,
        hasGrowthAccess: Boolean,
        hasFullAccess: Boolean,
        customerOrderRouter: CustomerOrderRouter,
        syncHealthState: State<SyncHealthUiState>,
        rawMaterialState: State<RawMaterialUiState>,
        expenseState: State<ExpenseUiState>,
        facetFlowState: State<FacetFlowUiState>,
        dashboardState: State<DashboardUiState>,
        dashboardCustomersState: State<DashboardCustomersUiState>,
        pullRefreshHintState: State<PullRefreshHintUiState>
    ) {
        // Rebuilt only when one of the keyed inputs changes. inventoryId and businessDetails are
        // captured as plain values, so they must be keys. businessState is a State and is read at
        // call time. isRefreshing is not a key, but it is a stable MutableState, so the same
        // object is written to on every call.
        val onRefresh: () -> Unit = remember(
            businessState,
            inventoryId,
            businessDetails,
            rawMaterialScreenModel,
            productScreenModel,
            stockAdjustmentScreenModel,
            orderScreenModel,
            pullRefreshHintScreenModel,
            backgroundSyncManager,
            subscriptionScreenModel
        ) {
            {
                // Set before the fetches are sent, so the indicator appears at once. The loading
                // effect in Content later receives this flag.
                isRefreshing.value = true
                refreshData(
                    pullRefreshHintScreenModel,
                    backgroundSyncManager,
                    subscriptionScreenModel,
                    businessState,
                    inventoryId,
                    businessDetails,
                    rawMaterialScreenModel,
                    productScreenModel,
                    stockAdjustmentScreenModel,
                    orderScreenModel
                )
            }
        }
        // The indicator follows the shared flag and is not tied to this refresh call, so it stays
        // until something writes false to isRefreshing.
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize()
        ) {
            // Called inside the box's content lambda, which gives it the BoxScope it needs to
            // align the snackbar host.
            DashboardRefreshContent(
                userId,
                onboardingScreenModel,
                syncSnackbarHostState,
                pullRefreshHintScreenModel,
                productState,
                orderState,
                userState,
                authenticationScreenModel,
                requestNotificationPermission,
                businessState,
                userScreenModel,
                authState,
                syncHealthScreenModel,
                navigator,
                dashboardScreenModel,
                hasGrowthAccess,
                hasFullAccess,
                customerOrderRouter,
                syncHealthState,
                rawMaterialState,
                expenseState,
                facetFlowState,
                dashboardState,
                dashboardCustomersState,
                pullRefreshHintState
            )
        }
    }

    // Content of the pull-to-refresh box: the dashboard tour, the sync snackbar host
    // and the pull-refresh hint overlay.
    @Composable
    private fun BoxScope.DashboardRefreshContent(
        userId: String,
        onboardingScreenModel: OnboardingScreenModel,
        syncSnackbarHostState: SnackbarHostState,
        pullRefreshHintScreenModel: PullRefreshHintScreenModel,
        productState: State<ProductUiState>,
        orderState: State<OrderUiState>,
        userState: State<UserUiState>,
        authenticationScreenModel: AuthenticationScreenModel,
        requestNotificationPermission: () -> Unit,
        businessState: State<BusinessUiState>,
        userScreenModel: UserScreenModel,
        authState: State<AuthenticationUiState>,
        syncHealthScreenModel: SyncHealthScreenModel,
        navigator: Navigator,
        dashboardScreenModel: DashboardScreenModel,
        hasGrowthAccess: Boolean,
        hasFullAccess: Boolean,
        customerOrderRouter: CustomerOrderRouter,
        syncHealthState: State<SyncHealthUiState>,
        rawMaterialState: State<RawMaterialUiState>,
        expenseState: State<ExpenseUiState>,
        facetFlowState: State<FacetFlowUiState>,
        dashboardState: State<DashboardUiState>,
        dashboardCustomersState: State<DashboardCustomersUiState>,
        pullRefreshHintState: State<PullRefreshHintUiState>
    ) {
        // The tour only starts once products, orders and the user have finished loading.
        val ready = !productState.value.isLoading &&
            !orderState.value.loading &&
            !userState.value.isLoading
        // The tour wraps the body, so both come under the pull-to-refresh box. The six steps are
        // listed in the order they are shown, and each one is keyed to its own target constant.
        TourOverlay(
            TourScreen.DASHBOARD.key,
            userId,
            listOf(
                TourStep(
                    "Expenses",
                    "Tap here to record rent, transport and other costs, so your profit stays accurate.",
                    DASHBOARD_EXPENSES_TARGET
                ),
                TourStep(
                    "Accounts",
                    "See your money in hand, split into cash and M-Pesa, and count your cash at the end of the day.",
                    DASHBOARD_ACCOUNTS_TARGET
                ),
                TourStep(
                    "Product insights",
                    "Find your best and slowest sellers, and which items earn you the most.",
                    DASHBOARD_PRODUCT_INSIGHTS_TARGET
                ),
                TourStep(
                    "Change the chart period",
                    "Switch the orders chart between daily, weekly and monthly.",
                    DASHBOARD_CHART_MODE_TARGET
                ),
                TourStep(
                    "Stock tracker",
                    "Every stock change today: sales, restocks and adjustments. Open it for the full history.",
                    DASHBOARD_STOCK_TRACKER_TARGET
                ),
                TourStep(
                    "Customers",
                    "Your top customers and regular orders that are due. Open it to see everyone who buys from you.",
                    DASHBOARD_CUSTOMERS_TARGET
                )
            ),
            onboardingScreenModel,
            ready
        ) {
            // The tour overlay's content lambda receives the full body, with the same states and
            // models that the refresh box was given.
            DashboardBody(
                authenticationScreenModel,
                requestNotificationPermission,
                productState,
                orderState,
                userState,
                businessState,
                userScreenModel,
                authState,
                syncHealthScreenModel,
                navigator,
                dashboardScreenModel,
                hasGrowthAccess,
                hasFullAccess,
                customerOrderRouter,
                syncHealthState,
                rawMaterialState,
                expenseState,
                facetFlowState,
                dashboardState,
                dashboardCustomersState
            )
        }
        // Aligned to the bottom center of the box. It is declared after the tour, so it draws
        // above the dashboard body.
        OraSnackbarHost(
            syncSnackbarHostState,
            Modifier.align(Alignment.BottomCenter).padding(16.dp)
        )
        // Declared last, so it draws above both the body and the snackbar. Its actions go back to
        // the hint screen model.
        PullRefreshHintOverlay(pullRefreshHintState.value, pullRefreshHintScreenModel::onAction)
    }
}
