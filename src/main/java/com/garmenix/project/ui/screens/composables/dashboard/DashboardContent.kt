/*
 * Builds the main dashboard screen from the order, product, raw material, expense, facet and user
 * states passed in, plus preference flows read through Koin. It derives refund-free order metrics,
 * setup-nudge visibility and the pending-approval alert, then hands everything to a desktop or
 * mobile layout chosen by the available width. Destinations that need checks are never pushed
 * directly: callbacks pass an action to the shared secure-navigation state, which
 * DashboardSecureNavigationGate consumes. Nudge dismissals are written back to preferences in a
 * coroutine, and the nudges hide once the preference flows emit the stored values. DashboardTitle
 * supplies the heading and today's date.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator

import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.services.InventoryTabIntentRouter
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.domain.utils.netOfRefunds
import com.garmenix.project.domain.utils.nonProfitCategoryIds
import com.garmenix.project.ui.screens.approvals.rememberPendingApprovals
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.OwnerActionRequiredAlert
import com.garmenix.project.ui.screens.composables.dashboard.models.SecureNavigationAction
import com.garmenix.project.ui.screens.composables.dashboard.utils.FirstSaleNudgeSchedule
import com.garmenix.project.ui.screens.composables.dashboard.utils.calculateDashboardMetrics
import com.garmenix.project.ui.screens.composables.dashboard.utils.filterTodayProductUpdates
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.InventoryTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.OrderTab
import com.garmenix.project.ui.screens.dashboard.DashboardAction
import com.garmenix.project.ui.screens.dashboard.DashboardScreenModel
import com.garmenix.project.ui.screens.dashboard.DashboardUiState
import com.garmenix.project.ui.screens.dashboard.customers.DueRegularOrder
import com.garmenix.project.ui.screens.expense.ExpenseScreen
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_CUSTOMERS_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.user.UserScreenModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import org.koin.compose.koinInject

/**
 * The defaults let callers omit expenses, customers and access flags; with the default empty
 * expense flow, the expense nudge shows unless it was dismissed. Plain tab switches go through the
 * tab navigator, full screens such as expenses and subscriptions go on the root navigator, and
 * guarded destinations go through secureNavigation.
 */
@Composable
fun DashboardContent(
    selectedTab: String,
    orderState: OrderUiState,
    productState: ProductUiState,
    rawMaterialState: RawMaterialUiState,
    expenseList: Flow<List<ExpenseDomain>> = flowOf(emptyList()),
    facetFlowState: FacetFlowUiState,
    dashboardState: DashboardUiState,
    navigator: Navigator,
    businessState: BusinessUiState,
    dashboardScreenModel: DashboardScreenModel,
    userScreenModel: UserScreenModel,
    currentUser: UserDomain,
    authState: AuthenticationUiState,
    hasGrowthAccess: Boolean = false,
    hasFullAccess: Boolean = false,
    topCustomers: List<CustomerSummaryDomain> = emptyList(),
    dueRegularOrders: List<DueRegularOrder> = emptyList(),
    onStartRegularOrder: (RegularOrderDomain) -> Unit = {},
) {
    // currentOrThrow throws if no root navigator was provided higher in the composition, so this
    // screen must sit under that provider.
    val rootNavigator = LocalRootNavigator.currentOrThrow
    val tabNavigator = LocalTabNavigator.current
    // The same state object is read by DashboardSecureNavigationGate below, so every request(...)
    // made by a callback here is resolved there.
    val secureNavigation = rememberDashboardSecureNavigationState()

    // A composable lambda lets each layout place the customers block wherever it chooses while
    // this function keeps its data and callbacks; the tour target tag lets the onboarding tour
    // locate it.
    val customersSection: @Composable (Modifier) -> Unit = { modifier ->
        DashboardCustomersSection(
            topCustomers,
            dueRegularOrders,
            { secureNavigation.request(SecureNavigationAction.CUSTOMERS) },
            onStartRegularOrder,
            modifier.tourTarget(DASHBOARD_CUSTOMERS_TARGET),
        )
    }

    // Collect expenses from Flow
    val collectedExpenseList = expenseList.collectAsState(initial = emptyList()).value

    // Stays null while the order list is null: the metrics calculator receives that null, while
    // both layouts receive an empty list in its place.
    val collectedNetCompletedOrderDomains = remember(orderState.ordersList) {
        // Refunded sales are left out of the order stats; stays null while the orders list is null.
        orderState.ordersList?.netOfRefunds()
    }

    val collectedNetTodayCompletedOrders = remember(orderState.todayCompletedOrders) {
        // Refunded sales are left out of today's completed orders as well.
        orderState.todayCompletedOrders.netOfRefunds()
    }

    // IDs of categories whose expenses are left out of the profit costs.
    val nonProfitCategoryIds = remember(facetFlowState.allFacetFlowCategories) {
        facetFlowState.allFacetFlowCategories.nonProfitCategoryIds()
    }

    // Calculate all metrics using the calculator
    val metrics = remember(
        collectedNetCompletedOrderDomains,
        collectedNetTodayCompletedOrders,
        collectedExpenseList,
        nonProfitCategoryIds
    ) {
        // This reruns whenever any of the four keys changes; each expense emission is a new list,
        // so every emission recalculates the metrics.
        calculateDashboardMetrics(
            ordersList = collectedNetCompletedOrderDomains,
            todayCompletedOrders = collectedNetTodayCompletedOrders,
            expenseItems = collectedExpenseList,
            nonProfitCategoryIds = nonProfitCategoryIds
        )
    }

    // This is recomputed only when the productUpdates value changes.
    val todayUpdates = remember(productState.productUpdates) {
        filterTodayProductUpdates(productState.productUpdates)
    }

    // Get raw materials from state
    val collectedRawMaterialList = rawMaterialState.rawMaterialsList.collectAsState(initial = emptyList()).value
    // Empty until the first emission; the inventory and first-sale nudges also check
    // productState.isLoading. Services (a new store's default ones among them) are left out, as
    // Inventory's product list leaves them out.
    val menuItems = productState.productItemsList.collectAsState(emptyList()).value.filterNot { it.isService }

    // Unlike dismissedPendingCount, both flags are held with plain remember, so chartMode returns
    // to WEEKLY and the sheet closes whenever this content leaves the composition.
    var chartMode by remember { mutableStateOf(ChartMode.WEEKLY) }
    var showMonthlyUpgradeSheet by remember { mutableStateOf(false) }

    val state by userScreenModel.state.collectAsState()
    // The cached role for the user's roleId wins and state.userRole is the fallback. If neither
    // exists, the role is null, which turns canMakeSales off and sends a null role name to the
    // approvals lookup.
    val currentUserRole = remember(state.rolesCache, state.userRole, currentUser.roleId) {
        state.rolesCache[currentUser.roleId] ?: state.userRole
    }

    // The total drives the alert, and returnRequests decide where Review leads.
    val pendingApprovals by rememberPendingApprovals(
        businessId = businessState.businessId,
        deciderId = currentUser.userId,
        role = currentUserRole?.roleName
    )

    val pendingOwnerActions = pendingApprovals.total
    // rememberSaveable keeps the pinned count across recreation; null means never dismissed. With
    // 3 pending, dismissing pins 3 and hides the alert. A move to 4 or to 2 shows it again, and 0
    // hides it whatever is pinned.
    var dismissedPendingCount by rememberSaveable { mutableStateOf<Int?>(null) }
    // Show only when there are actions the owner hasn't already dismissed.
    // Dismissing pins the current count; any change in the count reopens it.
    val showPendingOwnerAlert = pendingOwnerActions > 0 &&
        (dismissedPendingCount?.let { it != pendingOwnerActions } ?: true)

    // The router carries an open request to the Inventory tab, and the preference manager holds
    // the nudge dismissal flags.
    val prefs = koinInject<AppPreferenceManager>()
    val inventoryTabIntentRouter = koinInject<InventoryTabIntentRouter>()
    val scope = rememberCoroutineScope()
    // Until each flow first emits, these flags read as not dismissed, so the nudge conditions
    // below are evaluated as if nothing had been dismissed.
    val inventoryNudgeDismissed by prefs.readInventorySetupNudgeDismissed()
        .collectAsState(initial = false)
    val flowCategoryNudgeDismissed by prefs.readFlowCategorySetupNudgeDismissed()
        .collectAsState(initial = false)
    val expenseNudgeDismissed by prefs.readExpenseSetupNudgeDismissed()
        .collectAsState(initial = false)
    // Until these flows emit, FirstSaleNudgeSchedule.isDue receives Long.MAX_VALUE and 4. The
    // dismiss handler adds one to whichever count is current when it runs.
    val firstSaleNudgeDismissedAt by prefs.readFirstSaleNudgeDismissedAt()
        .collectAsState(initial = Long.MAX_VALUE)
    val firstSaleNudgeDismissCount by prefs.readFirstSaleNudgeDismissCount()
        .collectAsState(initial = 4)
    val accessManagerUseCase = koinInject<AccessManagerUseCase>()
    // Without a resolved role, sales permission is false and the first-sale nudge stays hidden.
    val canMakeSales = currentUserRole?.let {
        accessManagerUseCase.canPerformAction(it, AccessAction.MANAGE_SALES)
    } ?: false
    // Rebuilt on every recomposition. The inventory nudge needs loaded products with no
    // non-service items. The first-sale nudge needs sales permission, loaded non-service items,
    // hasAnyOrders exactly false (null keeps it hidden) and a due schedule checked against the
    // current clock. The flow-category nudge needs loaded, empty facet flows. The expense nudge
    // has no loading check, so it also shows before expenses first emit. Each nudge also requires
    // that it has not been dismissed.
    val setupNudges = DashboardSetupNudges(
        showInventoryNudge = !productState.isLoading && menuItems.isEmpty() && !inventoryNudgeDismissed,
        showFirstSaleNudge = canMakeSales &&
            !productState.isLoading &&
            menuItems.isNotEmpty() &&
            orderState.hasAnyOrders == false &&
            FirstSaleNudgeSchedule.isDue(
                dismissedAtEpochMs = firstSaleNudgeDismissedAt,
                dismissCount = firstSaleNudgeDismissCount,
                nowEpochMs = OraClock.now().toEpochMilliseconds(),
            ),
        showFlowCategoryNudge = !facetFlowState.isLoading && facetFlowState.facetFlows.isEmpty() && !flowCategoryNudgeDismissed,
        showExpenseNudge = collectedExpenseList.isEmpty() && !expenseNudgeDismissed,
    )

    // The label is the display name if not blank, then the email, then "Unknown User". Duplicate
    // userIds keep the last entry, since associate overwrites earlier keys.
    val usersMap = remember(state.usersList) {
        state.usersList.associate { user ->
            (user.userId to (user.displayName.ifBlank { user.email ?: "Unknown User" }))
        }
    }

    // Both the initial value and a null emission fall back to a default BusinessDomain, so
    // businessType is always read from a non-null object.
    val activeBusiness = businessState.activeBusiness.collectAsState(BusinessDomain()).value ?: BusinessDomain()
    val businessType = activeBusiness.businessType
    // The gate is composed outside the Scaffold on every pass, so a pending request is handled
    // whichever layout is showing.
    DashboardSecureNavigationGate(
        state = secureNavigation,
        navigator = navigator,
        hasGrowthAccess = hasGrowthAccess,
        userState = state,
        onAction = userScreenModel::onAction,
        currentUser = currentUser,
        authState = authState,
    )

    // Only the Scaffold's top inset is applied; the sides get a fixed 16dp and the bottom 2dp.
    Scaffold(topBar = { DashboardTitle() }) { padding ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 16.dp,
                    top = padding.calculateTopPadding(),
                    end = 16.dp,
                    bottom = 2.dp
                )
        ) {
            // This breakpoint is measured on the width left after the 16dp side padding. A
            // constraint of 1280dp picks the desktop layout, while 800dp picks the mobile one.
            val isDesktop = maxWidth >= 1240.dp

            // spacedBy puts 20dp between every pair of children, and the spacers below count as
            // children too.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // With the 20dp spacing, the first visible section starts 21dp below the top
                // inset.
                Spacer(Modifier.height(1.dp))

                if (showPendingOwnerAlert) {
                    // The alert's count is the same total that the dismissal pins.
                    OwnerActionRequiredAlert(
                        actionCount = pendingOwnerActions,
                        onDismiss = { dismissedPendingCount = pendingOwnerActions },
                        onReview = {
                            secureNavigation.request(
                                if (pendingApprovals.returnRequests.isNotEmpty()) {
                                    // Any pending return sends Review to approvals first. For
                                    // example, 2 returns and 1 inventory update go to APPROVALS,
                                    // and only inventory updates go to INVENTORY_UPDATES.
                                    SecureNavigationAction.APPROVALS
                                } else {
                                    SecureNavigationAction.INVENTORY_UPDATES
                                }
                            )
                        },
                        pendingReturns = pendingApprovals.returnRequests.size,
                    )
                }

                // Clicks switch tabs or push a screen at once, while dismissals only write
                // preferences and take effect when the flag flows emit. The flow-category click
                // queues an open request with the router before switching tabs, so the Inventory
                // tab can open product items with the category dialog.
                DashboardSetupNudgesSection(
                    nudges = setupNudges,
                    onInventoryClick = { tabNavigator.current = InventoryTab },
                    onInventoryDismiss = {
                        scope.launch { dismissInventorySetupNudge(prefs) }
                    },
                    onFirstSaleClick = { tabNavigator.current = CatalogTab },
                    onFirstSaleDismiss = {
                        scope.launch {
                            // Stores the dismissal time with the count last read from preferences
                            // plus one; FirstSaleNudgeSchedule.isDue reads both back.
                            prefs.saveFirstSaleNudgeDismissal(
                                OraClock.now().toEpochMilliseconds(),
                                firstSaleNudgeDismissCount + 1,
                            )
                        }
                    },
                    onFlowCategoryClick = {
                        inventoryTabIntentRouter.requestOpen(InventoryType.PRODUCT_ITEM, openCategoryDialog = true)
                        tabNavigator.current = InventoryTab
                    },
                    onFlowCategoryDismiss = {
                        scope.launch { dismissFlowCategorySetupNudge(prefs) }
                    },
                    onExpenseClick = {
                        rootNavigator.push(ExpenseScreen())
                    },
                    onExpenseDismiss = {
                        scope.launch { dismissExpenseSetupNudge(prefs) }
                    },
                )

                // Of the four trailing callbacks, the first two both request ACCOUNTS. The third
                // switches straight to the Order tab without going through secureNavigation, and
                // the fourth requests EXPENSES.
                StatSection(
                    totalSales = metrics.totalSales,
                    totalOrderCount = metrics.totalOrderCount,
                    totalProfit = metrics.totalProfit,
                    totalExpenses = metrics.totalExpenses,
                    hasCostData = metrics.hasCostData,
                    salesTrend = metrics.salesTrend,
                    ordersTrend = metrics.ordersTrend,
                    profitTrend = metrics.profitTrend,
                    { secureNavigation.request(SecureNavigationAction.ACCOUNTS) },
                    { secureNavigation.request(SecureNavigationAction.ACCOUNTS) },
                    { tabNavigator.current = OrderTab },
                    { secureNavigation.request(SecureNavigationAction.EXPENSES) },
                )

                // Monthly chart needs the Growth tier; otherwise the upgrade sheet is shown.
                val onModeSelected: (ChartMode) -> Unit = { selected ->
                    if (selected == ChartMode.MONTHLY && !hasGrowthAccess) {
                        // chartMode is left unchanged, so the chart keeps showing the previous
                        // mode behind the sheet.
                        showMonthlyUpgradeSheet = true
                    } else {
                        chartMode = selected
                        // This is sent only after a permitted change; the upgrade path sends
                        // nothing to the screen model.
                        dashboardScreenModel.onAction(DashboardAction.ToggleShowChartMode(false))
                    }
                }

                // Both layouts take the same arguments, with the callbacks passed by position in
                // this order: Starter subscription, Growth subscription, upgrade sheet, ACCOUNTS,
                // PRODUCT_INSIGHTS, chart toggle forwarding its argument, mode selection,
                // INVENTORY_UPDATES, then the customers block. A change to either signature must
                // be mirrored in both calls.
                if (isDesktop) {
                    DashboardDesktopLayout(
                        completedOrders = metrics.completedOrders,
                        orders = collectedNetCompletedOrderDomains ?: emptyList(),
                        todayUpdates = todayUpdates,
                        productInsights = metrics.productInsights,
                        chartMode = chartMode,
                        dashboardState = dashboardState,
                        hasFullAccess = hasFullAccess,
                        hasGrowthAccess = hasGrowthAccess,
                        userMap = usersMap,
                        businessType = businessType,
                        { rootNavigator.push(SubscriptionScreen("Starter")) },
                        { rootNavigator.push(SubscriptionScreen("Growth")) },
                        { showMonthlyUpgradeSheet = true },
                        { secureNavigation.request(SecureNavigationAction.ACCOUNTS) },
                        { secureNavigation.request(SecureNavigationAction.PRODUCT_INSIGHTS) },
                        { dashboardScreenModel.onAction(DashboardAction.ToggleShowChartMode(it)) },
                        onModeSelected,
                        { secureNavigation.request(SecureNavigationAction.INVENTORY_UPDATES) },
                        customersSection,
                    )
                } else {
                    DashboardMobileLayout(
                        completedOrders = metrics.completedOrders,
                        orders = collectedNetCompletedOrderDomains ?: emptyList(),
                        todayUpdates = todayUpdates,
                        productInsights = metrics.productInsights,
                        chartMode = chartMode,
                        dashboardState = dashboardState,
                        hasFullAccess = hasFullAccess,
                        hasGrowthAccess = hasGrowthAccess,
                        userMap = usersMap,
                        businessType = businessType,
                        { rootNavigator.push(SubscriptionScreen("Starter")) },
                        { rootNavigator.push(SubscriptionScreen("Growth")) },
                        { showMonthlyUpgradeSheet = true },
                        { secureNavigation.request(SecureNavigationAction.ACCOUNTS) },
                        { secureNavigation.request(SecureNavigationAction.PRODUCT_INSIGHTS) },
                        { dashboardScreenModel.onAction(DashboardAction.ToggleShowChartMode(it)) },
                        onModeSelected,
                        { secureNavigation.request(SecureNavigationAction.INVENTORY_UPDATES) },
                        customersSection,
                    )
                }

                // Combined with the 20dp spacing, this leaves 40dp below the last layout section,
                // above the 2dp bottom padding.
                Spacer(Modifier.height(20.dp))
            }
        }
    }

    // The sheet sits outside the Scaffold and scroll column, so it overlays the whole screen.
    // Upgrade closes the sheet before pushing the Growth subscription screen.
    if (showMonthlyUpgradeSheet) {
        ChartMonthlyUpgradeSheet(
            onUpgrade = {
                showMonthlyUpgradeSheet = false
                rootNavigator.push(SubscriptionScreen("Growth"))
            },
            onDismiss = { showMonthlyUpgradeSheet = false }
        )
    }
}

@Composable
private fun DashboardTitle() {
    // Remembered without keys, so the date is read once, in the system time zone, when the title
    // enters the composition.
    val today: LocalDate = remember {
        val tz = TimeZone.currentSystemDefault()
        OraClock.now().toLocalDateTime(tz).date
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Dashboard",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )

        Text(
            text = remember(today) {
                // Enum constant names are uppercase English, so lowercasing and then capitalizing
                // the first character turns MONDAY into Monday. The text is the same in every
                // locale.
                val dayOfWeek = today.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }
                val month = today.month.name.lowercase().replaceFirstChar { it.uppercase() }
                val dayOfMonth = today.day
                val year = today.year
                "$dayOfWeek, $month $dayOfMonth, $year"
            },
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
