package com.garmenix.project.ui.screens.dashboard

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintOverlay
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintUiState
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.inventory.stockadjustment.StockAdjustmentScreenModel
import com.garmenix.project.ui.screens.onboarding.TourOverlay
import com.garmenix.project.ui.screens.onboarding.OnboardingScreenModel
import com.garmenix.project.ui.screens.onboarding.TourScreen
import com.garmenix.project.ui.screens.onboarding.TourStep
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState

/**
 * Voyager screen. The private composables here collect no state themselves; every screen model and
 * State they use arrives as a parameter.
 */
class DashboardScreen : Screen {

    // Dashboard body: a full-size pull-to-refresh box that re-runs the data refresh.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun DashboardContent(
        businessState: State<*>,
        inventoryId: String,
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
        authState: State<*>,
        syncHealthScreenModel: SyncHealthScreenModel,
        navigator: Navigator,
        dashboardScreenModel: DashboardScreenModel,
        hasGrowthAccess: Boolean,
        hasFullAccess: Boolean,
        customerOrderRouter: CustomerOrderRouter,
        syncHealthState: State<*>,
        rawMaterialState: State<*>,
        expenseState: State<*>,
        facetFlowState: State<*>,
        dashboardState: State<*>,
        dashboardCustomersState: State<*>,
        pullRefreshHintState: State<PullRefreshHintUiState>
    ) {
        // The remember keys are exactly the values handed to refreshData, so the callback is
        // rebuilt when any of them changes and stays the same instance otherwise. isRefreshing is
        // not a key, so the lambda keeps writing to the holder it captured when it was last built.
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
                // The flag goes up before refreshData starts, so the indicator appears as soon as
                // the pull is released. This function only ever sets it to true.
                isRefreshing.value = true
                // Arguments are positional; their order must match refreshData's parameter list.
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
        // Reading isRefreshing.value here recomposes the box whenever the flag changes, so the
        // indicator follows it.
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize()
        ) {
            // DashboardRefreshContent is a BoxScope extension because PullToRefreshBox's content
            // runs in a BoxScope. That is what lets the snackbar host below call align.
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
        businessState: State<*>,
        userScreenModel: UserScreenModel,
        authState: State<*>,
        syncHealthScreenModel: SyncHealthScreenModel,
        navigator: Navigator,
        dashboardScreenModel: DashboardScreenModel,
        hasGrowthAccess: Boolean,
        hasFullAccess: Boolean,
        customerOrderRouter: CustomerOrderRouter,
        syncHealthState: State<*>,
        rawMaterialState: State<*>,
        expenseState: State<*>,
        facetFlowState: State<*>,
        dashboardState: State<*>,
        dashboardCustomersState: State<*>,
        pullRefreshHintState: State<PullRefreshHintUiState>
    ) {
        // The tour only starts once products, orders and the user have finished loading.
        val ready = !productState.value.isLoading &&
            !orderState.value.loading &&
            !userState.value.isLoading
        // The tour is keyed by the dashboard tour key and the user id. Each step's third string
        // carries the same "dashboard." prefix, and the steps are listed in the order they appear
        // here. The ready flag computed above is passed in as the last argument.
        TourOverlay(
            TourScreen.DASHBOARD.key,
            userId,
            listOf(
                TourStep(
                    "Expenses",
                    "Tap here to record rent, transport and other costs, so your profit stays accurate.",
                    "dashboard.expenses"
                ),
                TourStep(
                    "Accounts",
                    "See your money in hand, split into cash and M-Pesa, and count your cash at the end of the day.",
                    "dashboard.accounts"
                ),
                TourStep(
                    "Product insights",
                    "Find your best and slowest sellers, and which items earn you the most.",
                    "dashboard.productInsights"
                ),
                TourStep(
                    "Change the chart period",
                    "Switch the orders chart between daily, weekly and monthly.",
                    "dashboard.chartMode"
                ),
                TourStep(
                    "Stock tracker",
                    "Every stock change today: sales, restocks and adjustments. Open it for the full history.",
                    "dashboard.stockTracker"
                ),
                TourStep(
                    "Customers",
                    "Your top customers and regular orders that are due. Open it to see everyone who buys from you.",
                    "dashboard.customers"
                )
            ),
            onboardingScreenModel,
            ready
        ) {
            // The dashboard body is the tour's content lambda, so it is composed inside the
            // overlay.
            DashboardTourContent(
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
        // Drawn after the tour in the box, so sync snackbars sit on top of the dashboard and the
        // tour. They appear at the bottom centre with 16dp of padding.
        OraSnackbarHost(
            syncSnackbarHostState,
            Modifier.align(Alignment.BottomCenter).padding(16.dp)
        )
        // The last child of the box, so the pull-refresh hint is drawn above everything else,
        // snackbars included. Its events go straight to the hint screen model.
        PullRefreshHintOverlay(pullRefreshHintState.value, pullRefreshHintScreenModel::onEvent)
    }
}
