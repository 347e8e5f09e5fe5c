package com.garmenix.project.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.SubscriptionBanner
import com.garmenix.project.ui.screens.composables.dashboard.DashboardContent
import com.garmenix.project.ui.screens.composables.dashboard.DashboardSkeleton
import com.garmenix.project.ui.screens.composables.dashboard.DashboardSyncStuckNoticeComponent
import com.garmenix.project.ui.screens.composables.dialogs.ProductErrorDialog
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthAction
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthScreenModel
import com.garmenix.project.ui.screens.dashboard.synchealth.SyncHealthUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import org.koin.compose.koinInject

class DashboardScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val dashboardScreenModel = koinScreenModel<DashboardScreenModel>()
        val syncHealthScreenModel = koinScreenModel<SyncHealthScreenModel>()
        // Each of these flows is collected only while the lifecycle is at least STARTED. In the
        // background the last value is kept, but new values are not received.
        val syncHealthState = dashboardScreenModel.syncHealthState.collectAsStateWithLifecycle()
        val pushNotificationService = koinInject<PushNotificationService>()
        // Keyed on the service so the same lambda instance is reused across recompositions while
        // the injected service is unchanged.
        val requestNotificationPermission = remember(pushNotificationService) {
            { pushNotificationService.requestNotificationPermission() }
        }
        val userState = dashboardScreenModel.userState.collectAsStateWithLifecycle()
        val authScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val authState = dashboardScreenModel.authState.collectAsStateWithLifecycle()
        val businessState = dashboardScreenModel.businessState.collectAsStateWithLifecycle()
        val dashboardState = dashboardScreenModel.state.collectAsStateWithLifecycle()
        val dashboardCustomersState = dashboardScreenModel.dashboardCustomersState.collectAsStateWithLifecycle()
        val orderState = dashboardScreenModel.orderState.collectAsStateWithLifecycle()
        val productState = dashboardScreenModel.productState.collectAsStateWithLifecycle()
        val rawMaterialState = dashboardScreenModel.rawMaterialState.collectAsStateWithLifecycle()
        val expenseState = dashboardScreenModel.expenseState.collectAsStateWithLifecycle()
        val facetFlowState = dashboardScreenModel.facetFlowState.collectAsStateWithLifecycle()
        val subscriptionState = dashboardScreenModel.subscriptionState.collectAsStateWithLifecycle()
        // Recomputed on every recomposition of Content from the business subscription and the
        // latest subscription snapshot. Either input may be null when no business is selected or
        // no snapshot has arrived.
        val hasGrowthAccess = vm.SubscriptionAccess.hasGrowthAccess(
            subscription = userState.value.currentBusiness?.subscription,
            snapshot = subscriptionState.value.snapshot,
        )
        val hasFullAccess = vm.SubscriptionAccess.hasFullAccess(
            subscription = userState.value.currentBusiness?.subscription,
            snapshot = subscriptionState.value.snapshot,
        )
        val userScreenModel = koinScreenModel<UserScreenModel>()
        // Rebuilt only when the navigator changes, so order taps always route through the current
        // navigator.
        val customerOrderRouter = remember(navigator) { NavigatorCustomerOrderRouter(navigator) }

        // Most states are passed as State holders, not values, so their reads happen inside
        // DashboardBody. userState and subscriptionState are still read here to compute access.
        DashboardBody(
            authenticationScreenModel = authScreenModel,
            requestNotificationPermission = requestNotificationPermission,
            productState = productState,
            orderState = orderState,
            userState = userState,
            businessState = businessState,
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
        )
    }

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
            SubscriptionBanner()
            // Any one of the three loading flags keeps the skeleton up. The retry view and the
            // content are reached only once all three are false.
            if (
                productState.value.isLoading ||
                orderState.value.loading ||
                userState.value.isLoading
            ) {
                DashboardSkeleton()
            } else {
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
                        // Retry does nothing until businessId is known. FetchUsers is sent with
                        // the business alone, while ObserveUser also needs the signed-in user id
                        // and is skipped without it.
                        Button(
                            onClick = {
                                val businessId = businessState.value.businessId
                                if (businessId != null) {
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
                    // Keyed on Unit, this runs once each time this branch enters composition, not
                    // on every recomposition. If currentActiveUser drops to null and returns, the
                    // branch re-enters and the permission request fires again. It never fires
                    // while the skeleton or retry view is showing.
                    LaunchedEffect(Unit) {
                        requestNotificationPermission()
                    }
                    // State.value is a getter, so the null check above cannot smart-cast it. The
                    // let re-reads it and gives DashboardContent a non-null user.
                    userState.value.currentActiveUser?.let { currentUser ->
                        Column(modifier = Modifier.fillMaxSize()) {
                            // Only shows when something is stuck.
                            if (syncHealthState.value.stuckCount > 0) {
                                DashboardSyncStuckNoticeComponent(
                                    stuckCount = syncHealthState.value.stuckCount,
                                    onRetry = { syncHealthScreenModel.onAction(SyncHealthAction.RetryNow) },
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                                )
                            }
                            DashboardContent(
                                screenTitle = "Dashboard",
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
                                customersDue = dashboardCustomersState.value.due,
                                screenModel = dashboardScreenModel,
                                userScreenModel = userScreenModel,
                                user = currentUser,
                                hasGrowthAccess = hasGrowthAccess,
                                hasFullAccess = hasFullAccess,
                                onOpenOrder = { order ->
                                    customerOrderRouter.openOrder(order)
                                }
                            )
                        }
                    }
                }
            }
        }

        // Drawn after the Column rather than inside a branch, so the dialog can appear over the
        // skeleton, the retry view or the content. It needs both the flag and at least one error.
        // Dismissing only clears the flag and leaves the errors set, so the dialog stays hidden
        // until the flag is turned on again.
        if (authState.value.showErrorDialog &&
            (productState.value.error != null ||
                orderState.value.error != null)
        ) {
            // Either error may be null; the condition above guarantees only that at least one is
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
}
