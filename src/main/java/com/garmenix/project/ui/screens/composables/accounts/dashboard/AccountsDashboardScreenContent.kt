/*
 * Composes the accounts dashboard from business, order, accounts and facet-flow state plus
 * precomputed series and insight lists, deriving display values without fetching anything. It
 * feeds those values to buildAccountsDashboardUi, then builds filter chips, filter-menu options
 * and a positional AccountsDashboardCallbacks bundle. The callbacks turn gestures into
 * AccountsAction dispatches, navigator pushes or the locked-period handler. Loading in any of the
 * three states wins over an error, and an error wins over content, which MoneyAdaptiveLayout shows
 * in compact or wide form. comparisonWord names the period being compared against, and openList
 * pushes the insights screen from a snapshot of the built ui.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.common.utils.formatPercentage
import com.garmenix.project.domain.models.CalendarUnit
import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.ui.screens.accounts.AccountsAction
import com.garmenix.project.ui.screens.accounts.AccountsBreakdownScreen
import com.garmenix.project.ui.screens.accounts.AccountsDashboardUi
import com.garmenix.project.ui.screens.accounts.AccountsInsightsScreen
import com.garmenix.project.ui.screens.accounts.AccountsUiState
import com.garmenix.project.ui.screens.accounts.CategoryContribution
import com.garmenix.project.ui.screens.accounts.InsightTab
import com.garmenix.project.ui.screens.accounts.PeriodPerformanceSummary
import com.garmenix.project.ui.screens.accounts.ProfitDriver
import com.garmenix.project.ui.screens.accounts.ProfitLeak
import com.garmenix.project.ui.screens.accounts.TierContribution
import com.garmenix.project.ui.screens.accounts.buildAccountsDashboardUi
import com.garmenix.project.ui.screens.accounts.models.AccountsInsightListItem
import com.garmenix.project.ui.screens.accounts.models.InsightTone
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.accounts.AccountsErrorState
import com.garmenix.project.ui.screens.composables.accounts.AccountsLoadingState
import com.garmenix.project.ui.screens.composables.common.MoneyAdaptiveLayout
import com.garmenix.project.ui.screens.composables.money.toMoneyUi
import com.garmenix.project.ui.screens.composables.order.historyCutoff
import com.garmenix.project.ui.screens.expense.ExpenseScreen
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.movements.MovementsFilter
import com.garmenix.project.ui.screens.movements.MovementsScreen
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderUiState
import com.garmenix.project.ui.screens.storecredit.StoreCreditScreen
import com.garmenix.project.ui.utils.label
import com.garmenix.project.ui.utils.previousRangeText
import com.garmenix.project.ui.utils.rangeText
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import org.koin.compose.koinInject

@Composable
internal fun AccountsDashboardScreenContent(
    businessState: BusinessUiState,
    orderState: OrderUiState,
    accountsState: AccountsUiState,
    facetFlowState: FacetFlowUiState,
    products: List<ProductDomain>,
    expenses: List<ExpenseDomain>,
    trendSeries: Map<LocalDate, Double>,
    breakdownProfits: Map<LocalDate, Double>,
    ordersByPeriod: Map<LocalDate, List<OrderDomain>>,
    profitDrivers: List<ProfitDriver>,
    profitLeaks: List<ProfitLeak>,
    categoryContributions: List<CategoryContribution>,
    tierContributions: List<TierContribution>,
    performanceSummary: PeriodPerformanceSummary,
    userId: String?,
    navigator: Navigator,
    onAction: (AccountsAction) -> Unit,
    onOrderAction: (OrderAction) -> Unit,
    onLockedPeriod: (LocalDate) -> Unit,
) {
    // The resolved period supplies today, start, dataEnd, label and range text for every derived
    // value below.
    val period = accountsState.resolvedPeriod
    val prefs = koinInject<AppPreferenceManager>()
    val scope = rememberCoroutineScope()
    // The preference flow starts as false, so until it first emits the nudge counts as not
    // dismissed.
    val nudgeDismissed by prefs.readExpenseSetupNudgeDismissed()
        .collectAsState(initial = false)

    // Keyed on both the business id and the user id, so the money-in-hand observation is requested
    // again whenever either changes.
    LaunchedEffect(businessState.businessId, userId) {
        // Without a business id nothing is observed yet.
        businessState.businessId?.let { businessId ->
            onAction(AccountsAction.ObserveMoneyInHand(businessId, userId))
        }
    }

    // Derived display values — no extra fetch.
    val categoryById = facetFlowState.allFacetFlowCategories.associateBy { it.id }
    // Only PRODUCT-type flows are offered as filters, and the id-to-name map below is built from
    // this list alone.
    val productFlows = facetFlowState.facetFlows.filter { it.facetType == FacetType.PRODUCT }
    val flowNameById = productFlows.associate { it.flowId to it.name }
    val flowName = accountsState.selectedFacetFlowId?.let { flowNameById[it] }
    // The name is looked up in the loaded products; if the selected id is not among them, no
    // product chip or name appears.
    val productName = products.firstOrNull { it.id == accountsState.selectedProductId }?.name
    // The product name takes precedence, so with both filters set the dashboard is labelled by the
    // product.
    val filterName = productName ?: flowName

    val timeZone = TimeZone.currentSystemDefault()
    // Money-in-hand state is converted against the period's today in the device's current time
    // zone, the same zone used for the between-date queries below.
    val moneyUi = accountsState.moneyInHand.toMoneyUi(period.today, timeZone)
    // This is the spoken comparison phrase from comparisonWord, distinct from
    // accountsState.comparison, which carries the comparison data.
    val comparison = period.comparisonWord()
    val ui = buildAccountsDashboardUi(
        period = period,
        historyWindowDays = accountsState.historyWindowDays,
        metrics = accountsState.profitMetrics,
        comparison = accountsState.comparison,
        comparisonContext = comparison,
        trendSeries = trendSeries,
        breakdownProfits = breakdownProfits,
        ordersByPeriod = ordersByPeriod,
        products = products,
        performanceSummary = performanceSummary,
        profitDrivers = profitDrivers,
        profitLeaks = profitLeaks,
        categoryContributions = categoryContributions,
        tierContributions = tierContributions,
        filterName = filterName,
        money = moneyUi,
        overShort = run {
            val s = accountsState.moneyInHand
            // Without a baseline there is nothing to measure over/short against, so null is passed
            // instead of a figure.
            if (s.hasBaseline) s.overShortBetween(period.start, period.dataEnd, timeZone) else null
        },
        moneyMoved = run {
            val s = accountsState.moneyInHand
            // Money moved follows the same baseline rule and uses the same start..dataEnd window
            // as over/short.
            if (s.hasBaseline) s.movedBetween(period.start, period.dataEnd, timeZone) else null
        },
    )

    // Filter chips for the selected flow and product; each chip clears its own filter.
    val chips = buildList {
        // The flow chip is prefixed with "Flow:" so it stays distinguishable from the bare
        // product-name chip.
        if (flowName != null) {
            add(
                FilterChipUi("Flow: $flowName") {
                    // Removing the flow chip clears only the flow filter and leaves any product
                    // selection in place.
                    onAction(AccountsAction.SetSelectedFacetFlow(null))
                },
            )
        }
        if (productName != null) {
            add(
                FilterChipUi(productName) {
                    // Removing the product chip clears only the product selection.
                    onAction(AccountsAction.SetSelectedProduct(null))
                },
            )
        }
    }

    // Filter-menu options and handlers for flows and products.
    val flowOptions = productFlows.map { FilterOption(it.flowId, it.name) }
    // This selected flow narrows the product list and is also reported to the menu as the selected
    // flow.
    val productSelectedFlowId = accountsState.selectedFacetFlowId
    // With a flow selected, only products whose category maps to that flow remain; a product with
    // no category or an unknown category is then dropped. Without a flow selected, every product
    // is listed, sorted by name.
    val productOptions = products
        .filter { p ->
            productSelectedFlowId == null ||
                p.categoryId?.let { categoryById[it]?.flowId } == productSelectedFlowId
        }
        .sortedBy { it.name }
        .map { p ->
            val sub = p.categoryId
                ?.let { categoryById[it]?.flowId }
                ?.let { flowNameById[it] }
                .orEmpty()
            // The third value is the product's flow name, or empty when its category or flow
            // cannot be resolved.
            FilterOption(p.id, p.name, sub)
        }

    // Period and filter state bundled for the content composables.
    val scopeUi = AccountsScopeUi(
        selection = accountsState.period,
        today = period.today,
        historyWindowDays = accountsState.historyWindowDays,
        chips = chips,
        filterMenu = AccountsFilterMenuUi(
            flows = flowOptions,
            selectedFlowId = productSelectedFlowId,
            products = productOptions,
            selectedProductId = accountsState.selectedProductId,
            onFlowSelected = { id -> onAction(AccountsAction.SetSelectedFacetFlow(id)) },
            onProductSelected = { id -> onAction(AccountsAction.SetSelectedProduct(id)) },
            onReset = {
                onAction(AccountsAction.SetSelectedFacetFlow(null))
                onAction(AccountsAction.SetSelectedProduct(null))
            },
        ),
    )

    // One subtitle string, the period label and range text joined by a middle dot, is shared by
    // the breakdown and insights screens.
    val listSubtitle = "${period.label} · ${period.rangeText}"

    // Navigation and action callbacks for the dashboard content.
    val callbacks = AccountsDashboardCallbacks(
        { navigator.pop() },
        { navigator.push(MovementsScreen(openCountOnLaunch = true)) },
        { navigator.push(MovementsScreen()) },
        { navigator.push(MovementsScreen(MovementsFilter.CASH)) },
        { navigator.push(MovementsScreen(MovementsFilter.MPESA)) },
        { navigator.push(MovementsScreen()) },
        { selection -> onAction(AccountsAction.SetPeriod(selection)) },
        onLockedPeriod,
        {
            // The previous period is found by shifting the stored selection back one step and
            // resolving its range against today; only its start date is checked.
            val prev = PeriodResolver.shift(accountsState.period, -1)
            val prevStart = PeriodResolver.range(prev, period.today).first
            val cutoff = historyCutoff(period.today, accountsState.historyWindowDays)
            // If the previous period starts before the history cutoff, navigation is refused and
            // the locked handler gets that start date. For example, with a cutoff on the 1st and a
            // previous start on the 25th of the month before, onLockedPeriod receives the 25th. A
            // null cutoff never locks.
            if (cutoff != null && prevStart < cutoff) onLockedPeriod(prevStart)
            else onAction(AccountsAction.SetPeriod(prev))
        },
        { navigator.push(ExpenseScreen()) },
        {
            // Dismissal is persisted from the composition's coroutine scope. The nudge hides once
            // the preference flow emits true, not immediately.
            scope.launch { prefs.saveExpenseSetupNudgeDismissed(true) }
        },
        {
            // The lambda captures the ui built in this composition, so the breakdown shows values
            // as of the tap and does not update afterwards.
            val cur = ui
            navigator.push(
                AccountsBreakdownScreen(
                    title = cur.breakdownTitle,
                    subtitle = listSubtitle,
                    netLabel = "${cur.netLabel} · ${period.label.lowercase()}",
                    days = cur.days,
                    trend = cur.trend,
                ),
            )
        },
        { tab -> openList(navigator, listSubtitle, ui, tab) },
        { navigator.push(StoreCreditScreen()) },
    )
    // Outer box provides the full-screen background and safeDrawing insets.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Loading in any one of the business, order or accounts states hides the whole dashboard,
        // even if another state holds an error.
        val isAnyLoading = businessState.isLoading ||
                orderState.loading ||
                accountsState.loading
        val hasAnyError = businessState.errorMessage != null ||
                orderState.error != null ||
                accountsState.error != null

        // Branch order sets precedence: loading, then error, then content.
        when {
            isAnyLoading -> AccountsLoadingState(PaddingValues())

            hasAnyError -> {
                // Keyed on all three error values, so the error screen is logged once per distinct
                // combination rather than on each recomposition.
                LaunchedEffect(
                    businessState.errorMessage,
                    orderState.error,
                    accountsState.error,
                ) {
                    logAccountsErrorScreenShown(businessState, orderState, accountsState)
                }
                // The first non-null message wins, in the order business, order, accounts, falling
                // back to "Unknown error".
                AccountsErrorState(
                    padding = PaddingValues(),
                    message = businessState.errorMessage
                        ?: orderState.error
                        ?: accountsState.error
                        ?: "Unknown error",
                    onRetry = {
                        onAction(AccountsAction.ClearError)
                        businessState.businessId?.let {
                            // Retry clears the accounts error and re-requests orders only when a
                            // business id is known.
                            onOrderAction(OrderAction.FetchOrders(businessId = it))
                        }
                    },
                )
            }

            else -> MoneyAdaptiveLayout(compact = {
                AccountsDashboardContent(
                    ui = ui,
                    scope = scopeUi,
                    showExpenseNudge = expenses.isEmpty() && !nudgeDismissed,
                    storeCredit = accountsState.storeCredit,
                    callbacks = callbacks,
                )
            }, wide = {
                AccountsDesktopContent(
                    ui = ui,
                    scope = scopeUi,
                    showExpenseNudge = expenses.isEmpty() && !nudgeDismissed,
                    callbacks = callbacks,
                    storeCredit = accountsState.storeCredit,
                )
            })
        }
    }
}

/** Lowercase label for the comparison period, e.g. "yesterday" or
 *  "the previous N days" for rolling windows. */
fun ResolvedPeriod.comparisonWord(): String {
    // Preset checks run first, so TODAY and YESTERDAY get day words whatever the selection type.
    val sel = selection
    return when {
        preset == PeriodPreset.TODAY -> "yesterday"
        preset == PeriodPreset.YESTERDAY -> "the day before"
        // Named phrases apply only to the current calendar unit (offset 0); any other offset falls
        // through to the previous range text.
        sel is PeriodSelection.Calendar && sel.offset == 0 && sel.unit == CalendarUnit.WEEK -> "last week"
        sel is PeriodSelection.Calendar && sel.offset == 0 && sel.unit == CalendarUnit.MONTH -> "last month"
        sel is PeriodSelection.Calendar && sel.offset == 0 && sel.unit == CalendarUnit.YEAR -> "last year"
        // A current rolling window of 7 days yields "the previous 7 days"; the same window at
        // offset -1 falls to previousRangeText.
        sel is PeriodSelection.Rolling && sel.offset == 0 -> "the previous ${sel.days} days"
        else -> this.previousRangeText
    }
}

/**
 * Drivers render as positive items that lead with profit and show revenue second, and services get
 * a "· Service" suffix on the title.
 */
private fun ProfitDriver.toListItem() = AccountsInsightListItem(
    title = if (isService) "$name · Service" else name,
    supporting = "${formatQuantity(quantitySold)} sold",
    value = formatCurrency(profit),
    valueLabel = "Profit",
    secondaryValue = formatCurrency(revenue),
    secondaryValueLabel = "Revenue",
    icon = Icons.AutoMirrored.Filled.TrendingUp,
    tone = InsightTone.POSITIVE,
)

/**
 * Leaks lead with margin as a percentage rather than profit, and use the negative tone with a
 * downward trend icon.
 */
private fun ProfitLeak.toListItem() = AccountsInsightListItem(
    title = name,
    supporting = "${formatQuantity(quantitySold)} sold · High revenue, weak margin",
    value = formatPercentage(margin),
    valueLabel = "Margin",
    secondaryValue = formatCurrency(revenue),
    secondaryValueLabel = "Revenue",
    icon = Icons.AutoMirrored.Filled.TrendingDown,
    tone = InsightTone.NEGATIVE,
)

// Opens the insights list page at [tab], with the period line as subtitle. The insights pushed are
// those of [ui]; the pushed screen does not follow later recompositions.
internal fun openList(navigator: Navigator, listSubtitle: String, ui: AccountsDashboardUi, tab: InsightTab?) {
    // A null tab opens the insights' own default tab.
    navigator.push(
        AccountsInsightsScreen(
            subtitle = listSubtitle,
            insights = ui.insights,
            initialTab = tab ?: ui.insights.defaultTab,
        ),
    )
}
