package com.garmenix.project.ui.screens.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsParam
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.review.AppReviewPromptEffect
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.LocalRequestNotificationPermission
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintEvent
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.navigation.tabs.rememberTabAccessLostHandler
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersEvent
import com.garmenix.project.ui.screens.dashboard.customers.DashboardCustomersScreenModel
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthEvent
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthScreenModel
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewEvent
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewPrompt
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewScreenModel
import com.garmenix.project.ui.screens.expense.ExpenseEvent
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowEvent
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductEvent
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentEvent
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionEvent
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.ScreenAccessGate

import org.koin.compose.koinInject

/**
 * The dashboard home screen: wires the screen models and side effects, then renders the body
 * inside an access gate.
 */
object DashboardScreen : Screen {

  @Composable
  override fun Content() {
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
    // Remembered so the sync-error effect and TodayContent show snackbars on the same host.
    val syncSnackbarHostState = remember { SnackbarHostState() }
    val backgroundSyncManager = koinInject<BackgroundSyncManager>()
    val analyticsTracker = koinInject<AnalyticsTracker>()
    // Remembered so the access gate and the access-lost handler share one instance across
    // recompositions.
    val accessManager = remember { AccessManagerUseCase() }
    val requestNotificationPermission = LocalRequestNotificationPermission.current

    // Keyed on Unit, so the view is logged once each time this screen enters composition.
    LaunchedEffect(Unit) {
      analyticsTracker.logEvent(
          event = AnalyticsEvent.SCREEN_VIEW,
          params = mapOf(AnalyticsParam.SCREEN_NAME to DashboardScreen.toString())
      )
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

    // Recomputed on every recomposition from the current subscription status. It feeds
    // canViewReports.
    val hasGrowthAccess =
        EntitlementUseCase.check(GatedFeature.Analytics, subscriptionUiState.value.status).isAllowed
    val hasFullAccess =
        EntitlementUseCase.check(GatedFeature.InventoryWrite, subscriptionUiState.value.status)
            .isAllowed


    // A null user id becomes "". The blank check in the pull-hint effect then skips loading.
    val currentUserId = authState.value.currentUserId.orEmpty()

    AppReviewPromptEffect(businessId = businessState.value.businessId)

    val pullToRefreshScope = rememberCoroutineScope()
    val isRefreshing = remember { mutableStateOf(false) }

    // Until the flow emits, these fields come from a default BusinessDomain(). The blank-id guards
    // in the effects below skip work until real values arrive.
    val businessDetails =
        businessState.value.activeBusiness.collectAsState(initial = BusinessDomain()).value
    val inventoryId = businessDetails.inventoryId

    // currentOrThrow throws if no navigator is provided. Order screens are pushed on this
    // navigator, while settings and the what's-new detail use the root one.
    val navigator = LocalNavigator.currentOrThrow
    val rootNavigator = LocalRootNavigator.currentOrThrow
    val uriHandler =
        LocalUriHandler.current

    // What's new prompt and the navigation it requests.
    val whatsNewState = whatsNewScreenModel.state.collectAsState()
    // Keyed on hasLoaded so Visit is sent again once the subscription finishes loading. Until then
    // hasGrowthAccess is forced to false, so an unloaded status never counts as access.
    LaunchedEffect(businessDetails.businessId, subscriptionUiState.value.hasLoaded) {
      whatsNewScreenModel.onEvent(
          WhatsNewEvent.Visit(
              displayName = businessDetails.businessDisplayName,
              businessType = businessDetails.businessType,
              hasGrowthAccess = subscriptionUiState.value.hasLoaded &&
                  EntitlementUseCase.check(GatedFeature.Analytics, subscriptionUiState.value.status)
                      .isAllowed,
          )
      )
    }
    // Keyed on the event value. Every handled branch reports back to the model after acting:
    // Failure if the link could not be opened, otherwise Dismiss.
    LaunchedEffect(whatsNewState.value.event) {
      when (val evt = whatsNewState.value.event) {
        is WhatsNewEvent.OpenLink -> {
          // openUri can throw when no handler accepts the link. runCatching turns that into a
          // Failure event instead of a crash.
          val navigated = runCatching { uriHandler.openUri(evt.route) }.isSuccess
          if (!navigated) whatsNewScreenModel.onEvent(WhatsNewEvent.Failure)
          else whatsNewScreenModel.onEvent(WhatsNewEvent.Dismiss)
        }
        is WhatsNewEvent.OpenSettings -> {
          rootNavigator.push(SettingsScreen)
          whatsNewScreenModel.onEvent(WhatsNewEvent.Dismiss)
        }
        is WhatsNewEvent.OpenDetail -> {
          rootNavigator.push(WhatsNewDetailScreen(evt.update))
          whatsNewScreenModel.onEvent(WhatsNewEvent.Dismiss)
        }
        else -> {}
      }
    }

    // The prompt renders the current state and sends its events back to the same screen model.
    WhatsNewPrompt(whatsNewState.value, whatsNewScreenModel::onEvent)

    // showSnackbar suspends until the snackbar is dismissed or its action is tapped. Retry is sent
    // only when the action was tapped. A new event value restarts this effect, which cancels the
    // wait on the current snackbar.
    LaunchedEffect(syncHealthState.value.event) {
      when (val evt = syncHealthState.value.event) {
        is SyncHealthEvent.ShowError -> {
          syncSnackbarHostState.showSnackbar(
              message = evt.message,
              actionLabel = "Retry",
              duration = SnackbarDuration.Long
          ).let { result ->
            if (result == SnackbarResult.ActionPerformed)
                syncHealthScreenModel.onEvent(SyncHealthEvent.Retry)
          }
        }
        else -> Unit
      }
    }

    // Refresh sync health, customers, orders and the user identity when the business changes.
    LaunchedEffect(businessState.value.businessId) {
      // An empty business id skips every load. The Warm events go out after the Load, range and
      // identity events.
      if (businessState.value.businessId.isNotEmpty()) {
        syncHealthScreenModel.onEvent(SyncHealthEvent.Load)
        dashboardCustomersScreenModel.onEvent(DashboardCustomersEvent.Load)
        orderScreenModel.onEvent(
            com.garmenix.project.ui.screens.orders.OrderEvent.UpdateRange("today")
        )
        userScreenModel.onEvent(
            com.garmenix.project.ui.screens.user.UserEvent.ResolveIdentity
        )
        dashboardCustomersScreenModel.onEvent(DashboardCustomersEvent.Warm)
        userScreenModel.onEvent(
            com.garmenix.project.ui.screens.user.UserEvent.WarmDashboardAggregates
        )
      }
    }

    // Needs both a business id and a non-blank user id. It runs again if either one changes.
    LaunchedEffect(businessState.value.businessId, currentUserId) {
      if (businessState.value.businessId.isNotEmpty() && currentUserId.isNotBlank()) {
        pullRefreshHintScreenModel.onEvent(
            PullRefreshHintEvent.Load(businessId = businessState.value.businessId)
        )
      }
    }

    // Load the inventory data of the active business
    LaunchedEffect(businessState.value.businessId, inventoryId, businessDetails.businessType) {
      // A blank business id ends the effect before any event is sent.
      val bizId = businessState.value.businessId.takeIf { it.isNotBlank() } ?: return@LaunchedEffect
      // Loading waits until the inventory id is neither blank nor "pending_sync". Because
      // inventoryId is a key of this effect, the effect runs again once the id changes to a usable
      // value.
      if (inventoryId.isBlank() || inventoryId == "pending_sync") return@LaunchedEffect

      val bdType: BusinessType = businessDetails.businessType

      // The category reset is sent before Load, so the load follows the cleared category.
      productScreenModel.onEvent(ProductEvent.UpdateCategoryId(category = null))
      productScreenModel.onEvent(ProductEvent.Load(businessId = bizId))
      
      // The business-type flags are checked separately, so one type can trigger both branches
      // below.
      if (bdType.isRawMaterialBusiness) {
        expenseScreenModel.onEvent(
            ExpenseEvent.Load(businessId = bizId, inventoryId = inventoryId)
        )
      }

      if (bdType.isFacetBasedBusiness) {
        stockAdjustmentScreenModel.onEvent(
            StockAdjustmentEvent.Load(businessId = bizId, inventoryId = inventoryId)
        )
        facetFlowScreenModel.onEvent(
            FacetFlowEvent.Load(businessId = bizId, inventoryId = inventoryId)
        )
      }
    }


    // The indicator clears only when both the product and the order loads are idle. The effect
    // runs again each time this combined flag flips.
    val isAnyLoading = productState.value.isLoading || orderState.value.loading
    LaunchedEffect(isAnyLoading) {
      if (!isAnyLoading) {
        isRefreshing.value = false
      }
    }

    // Gate the whole dashboard screen by the VIEW_REPORTS action.
    ScreenAccessGate(
        navigator = navigator,
        userState = userState.value,
        accessManager = accessManager,
        action = AccessAction.VIEW_REPORTS,
        onAccessLost = rememberTabAccessLostHandler(accessManager)
    ) {
      // Everything inside is drawn only when the gate allows VIEW_REPORTS for the current user.
      Box(modifier = Modifier.fillMaxSize()) {
        // Offline mutations are flushed first. Then the coordinator refreshes the target data
        // types and tracks progress in isRefreshing, which the loading effect below clears.
        TodayContent(
            state = dashboardCustomersState.value,
            onRefresh = {

              // Try to flush offline mutations when user pulls to refresh
              backgroundSyncManager.runSync()

              // Refresh the dashboard data
              PullToRefreshCoordinator.refreshDataTypes(
                  types = PullToRefreshCoordinator.TARGET_TYPES,
                  isRefreshing = isRefreshing,
                  loadSubscription = {
                    subscriptionScreenModel.onEvent(SubscriptionEvent.Refresh)
                  },
                  loadStoreData = { businessId, _, _ ->
                    pullRefreshHintScreenModel.onEvent(
                        PullRefreshHintEvent.Load(businessId = businessDetails.businessId)
                    )
                    userScreenModel.onEvent(
                        com.garmenix.project.ui.screens.user.UserEvent.ResolveIdentity
                    )
                    orderScreenModel.onEvent(
                        com.garmenix.project.ui.screens.orders.OrderEvent.UpdateProjectIds(emptyList())
                    )
                    orderScreenModel.onEvent(
                        com.garmenix.project.ui.screens.orders.OrderEvent.ReLoad(businessId = businessId)
                    )

                    if (inventoryId.isNotBlank() && businessDetails.businessType.isFacetBasedBusiness) {
                      // On refresh, stock adjustments reload only for facet-based businesses that
                      // have an inventory id.
                      stockAdjustmentScreenModel.onEvent(
                          StockAdjustmentEvent.Load(
                              businessId = businessId,
                              inventoryId = inventoryId
                          )
                      )
                    }
                  },
              )
            },
            onNewOrder = { navigator.push(AddOrUpdateOrderScreen()) },
            onViewAllOrders = { navigator.push(OrderScreen) },
            // An order tap routes on the business type: service → picker, else → the editor.
            onOrderClick =
                customerOrderRouter.orderClick(
                    businessType = businessDetails.businessType,
                    onOpenPicker = { navigator.push(ServiceOrderEntryScreen()) },
                    onOpenEditor = { id ->
                      navigator.push(AddOrUpdateOrderScreen(orderInfoId = id))
                    },
                ),
            onUnviewedClick =
                customerOrderRouter.unviewedClick(
                    businessType = businessDetails.businessType,
                    onOpenPicker = { navigator.push(ServiceOrderEntryScreen()) },
                    onOpenEditor = { id ->
                      navigator.push(AddOrUpdateOrderScreen(orderInfoId = id))
                    },
                ),
            onUnviewedSeeAll = { navigator.push(OrderScreen) },
            onNotificationsClick = {
              navigator.push(OrderScreen)
            },
            canViewReports = hasGrowthAccess,
            snackbarHostState = syncSnackbarHostState,
        )
      }
    }
  }

}
