/*
 * Builds the analytics dashboard for the current business by combining state from several screen
 * models and an analytics use case, all resolved through Koin. One effect keyed on the business id
 * loads orders, products, expenses and facet flows into their screen models, and their collected
 * state then flows back here. Orders are netted of refunds once per list change, then fed both to
 * a profit effect that writes into the accounts screen model and to use case calls that build the
 * chart series on every recomposition. The dashboard renders only through the subscription gate,
 * and a local nullable date decides whether the history upgrade sheet is shown.
 */
package com.garmenix.project.ui.screens.accounts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.domain.utils.netOfRefunds
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.accounts.dashboard.AccountsDashboardScreenContent
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.order.HistoryUpgradeSheet
import com.garmenix.project.ui.screens.composables.order.historyUpgradeTarget
import com.garmenix.project.ui.screens.expense.ExpenseScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.SubscriptionAccessGate

import kotlinx.datetime.LocalDate

import org.koin.compose.koinInject

/**
 * Voyager screen with no constructor arguments; all data comes from injected screen models and the
 * use case.
 */
class AccountsScreen : Screen {

    @Composable
    override fun Content() {
        // Records the view under the ACCOUNTS key each time this content is composed, separate
        // from the tracker event launched below.
        RecordScreenView(ScreenViewKey.ACCOUNTS)
        // Screen models from koinScreenModel are tied to this screen's lifetime, so their state
        // survives recomposition but not leaving the screen.
        val orderScreenModel = koinScreenModel<OrderScreenModel>()
        val accountsScreenModel = koinScreenModel<AccountsScreenModel>()
        val accountsAnalyticsUseCase = koinInject<AccountsAnalyticsUseCase>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val productScreenModel = koinScreenModel<ProductScreenModel>()
        val facetFlowScreenModel = koinScreenModel<FacetFlowScreenModel>()
        val expenseScreenModel = koinScreenModel<ExpenseScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()

        val analyticsTracker = koinInject<AnalyticsTracker>()

        // The Unit key makes this run once per entry into composition, so recompositions do not
        // send duplicate viewed events.
        LaunchedEffect(Unit) {
            trackAccountsScreenViewed(analyticsTracker)
        }

        val orderState by orderScreenModel.state.collectAsState()
        // Recomputed only when the orders list changes. A null list stays null, which makes every
        // orders-based series below fall back to an empty map or list.
        val netOrders = remember(orderState.ordersList) {
            orderState.ordersList?.let { netOfRefunds(it) }
        }
        val accountsState by accountsScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val productState by productScreenModel.state.collectAsState()
        val facetFlowState by facetFlowScreenModel.state.collectAsState()
        val expenseState by expenseScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()
        val subscriptionState by subscriptionScreenModel.state.collectAsState()

        // Both lists start empty until their flows emit, so the first calculations see no products
        // and no expenses.
        val products by productState.productItemsList.collectAsState(initial = emptyList())
        val expenses by expenseState.expenseList.collectAsState(initial = emptyList())

        // Throws if no navigator is provided. The local navigator goes to the gate and the
        // dashboard, while the root navigator is used only for the subscription screen push.
        val navigator = LocalNavigator.currentOrThrow
        val rootNavigator: Navigator = LocalRootNavigator.currentOrThrow
        // Date of a tapped locked history day; while set, the upgrade sheet is shown.
        var lockedHistoryDate by remember { mutableStateOf<LocalDate?>(null) }

        // Reruns only when the business id changes. The state passed in is a fresh holder around
        // the value read at launch, so later changes to business state are not seen by that run.
        LaunchedEffect(businessState.businessId) {
            fetchAccountsScreenData(
                businessStateDelegate = mutableStateOf(businessState),
                orderScreenModel = orderScreenModel,
                productScreenModel = productScreenModel,
                expenseScreenModel = expenseScreenModel,
                facetFlowScreenModel = facetFlowScreenModel
            )
        }
        // Facet flow state is not a key. A change to it alone does not relaunch
        // this, and the value read inside is the one captured when it last launched.
        LaunchedEffect(
            netOrders,
            expenses,
            products,
            accountsState.selectedFacetFlowId,
            accountsState.selectedProductId,
            accountsState.period
        ) {
            // Any change to orders, expenses, products, the selected facet flow or product, or the
            // period cancels the running call and starts a new one with the latest values.
            calculateProfits(
                netOrders = netOrders,
                accountsScreenModel = accountsScreenModel,
                expenses = expenses,
                products = products,
                facetFlowState = mutableStateOf(facetFlowState)
            )
        }

        // The query uses the resolved period, not the raw period that keys the profit effect, so
        // both can differ while the screen model resolves it.
        val analyticsQuery = AccountsAnalyticsQuery(
            period = accountsState.resolvedPeriod,
            selectedFacetFlowId = accountsState.selectedFacetFlowId,
            selectedProductId = accountsState.selectedProductId
        )
        // These use case calls are not remembered, so each recomposition reruns them over the full
        // lists. Each one returns empty while orders are still null.
        val profitTrendSeries = netOrders?.let {
            accountsAnalyticsUseCase.getProfitTrendSeries(
                allOrders = it,
                allExpenses = expenses,
                products = products,
                categories = facetFlowState.allFacetFlowCategories,
                query = analyticsQuery
            )
        } ?: emptyMap()
        // The breakdown series is both shown on the dashboard and used as input to the period
        // summary below.
        val profitBreakdownSeries = netOrders?.let {
            accountsAnalyticsUseCase.getProfitBreakdownSeries(
                allOrders = it,
                allExpenses = expenses,
                products = products,
                categories = facetFlowState.allFacetFlowCategories,
                query = analyticsQuery
            )
        } ?: emptyMap()
        // Order counts ignore expenses; only orders, products, categories and the query shape
        // them.
        val orderCountByPeriod = netOrders?.let {
            accountsAnalyticsUseCase.getOrdersByPeriod(
                allOrders = it,
                products = products,
                categories = facetFlowState.allFacetFlowCategories,
                query = analyticsQuery
            )
        } ?: emptyMap()
        val topProfitDrivers = netOrders?.let {
            accountsAnalyticsUseCase.getTopProfitDrivers(
                allOrders = it,
                products = products,
                categories = facetFlowState.allFacetFlowCategories,
                query = analyticsQuery
            )
        } ?: emptyList()
        val profitLeaks = netOrders?.let {
            accountsAnalyticsUseCase.getProfitLeaks(
                allOrders = it,
                allExpenses = expenses,
                products = products,
                categories = facetFlowState.allFacetFlowCategories,
                query = analyticsQuery
            )
        } ?: emptyList()
        // Also takes the facet flows themselves, unlike the other category-aware calls, which only
        // take the category list.
        val categoryContributions = netOrders?.let {
            accountsAnalyticsUseCase.getCategoryContributions(
                allOrders = it,
                products = products,
                categories = facetFlowState.allFacetFlowCategories,
                facetFlows = facetFlowState.facetFlows,
                query = analyticsQuery
            )
        } ?: emptyList()
        // Uses only the orders and the query, so products, expenses and categories do not affect
        // tier contributions.
        val tierContributions = netOrders?.let {
            accountsAnalyticsUseCase.getTierContributions(
                allOrders = it,
                query = analyticsQuery
            )
        } ?: emptyList()
        // Built from the two maps above and not from netOrders, so it also runs when orders are
        // null, with empty maps as input.
        val periodPerformanceSummary = accountsAnalyticsUseCase.getPeriodPerformanceSummary(
            profitsByPeriod = profitBreakdownSeries,
            period = accountsState.resolvedPeriod,
            ordersByPeriod = orderCountByPeriod
        )

        // The analytics dashboard is gated behind the subscription.
        SubscriptionAccessGate(
            navigator = navigator,
            status = subscriptionState.status,
            feature = GatedFeature.Analytics,
            hasLoaded = subscriptionState.hasLoaded
        ) {
            // Dashboard actions go to the accounts and order screen models. A tap on a locked
            // period stores its date, which opens the sheet below on the next composition.
            AccountsDashboardScreenContent(
                businessState = businessState,
                orderState = orderState,
                accountsState = accountsState,
                facetFlowState = facetFlowState,
                products = products,
                expenses = expenses,
                trendSeries = profitTrendSeries,
                breakdownProfits = profitBreakdownSeries,
                ordersByPeriod = orderCountByPeriod,
                profitDrivers = topProfitDrivers,
                profitLeaks = profitLeaks,
                categoryContributions = categoryContributions,
                tierContributions = tierContributions,
                performanceSummary = periodPerformanceSummary,
                userId = userState.currentActiveUser?.userId,
                navigator = navigator,
                onAction = accountsScreenModel::onAction,
                onOrderAction = orderScreenModel::onAction,
                onLockedPeriod = { date -> lockedHistoryDate = date }
            )

            // Upgrade sheet for a tapped locked history day; upgrading opens the
            // subscription screen for the target tier.
            lockedHistoryDate?.let { date ->
                val target = historyUpgradeTarget(accountsState.historyWindowDays)
                // With a target, the sheet offers that tier. With none, the date is cleared and
                // nothing is shown.
                if (target != null) {
                    // The upgrade handler clears the date before pushing on the root navigator, so
                    // the sheet is closed when the user returns from the subscription screen.
                    HistoryUpgradeSheet(
                        date = date,
                        historyWindowDays = accountsState.historyWindowDays,
                        target = target,
                        onUpgrade = {
                            lockedHistoryDate = null
                            rootNavigator.push(SubscriptionScreen(target.tierName))
                        },
                        onDismiss = { lockedHistoryDate = null }
                    )
                } else {
                    // No upgrade target for this history window; clear the tapped date.
                    lockedHistoryDate = null
                }
            }
        }
    }
}
