/*
 * Holds the accounts screen state and turns actions into state updates. Profit figures come from
 * calculateProfits, which cuts orders and expenses to the subscription's history window, filters
 * them by the selected period, facet flow and product, builds metrics for the current and previous
 * comparison periods and stores both with a ProfitComparison. Separately, observeMoneyInHand keeps
 * two long-running collectors, money in hand and the store-credit ledger, tied to one business at
 * a time. The history window comes from a subscription collector started at construction and is
 * read by every later profit calculation.
 */
package com.garmenix.project.ui.screens.accounts

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.ProfitComparison
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCase
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.storeCreditBook
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val tag = "AccountsScreenModel"

class AccountsScreenModel(
    private val analyticsUseCase: AccountsAnalyticsUseCase,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
    private val subscriptionRepository: SubscriptionRepository,
    private val moneyInHandUseCase: MoneyInHandUseCase,
    private val cashLocal: CashLocalRepository,
    private val creditLedgerLocal: CreditLedgerLocalRepository,
) : BaseScreenModel<AccountsUiState, AccountsAction, AccountsEvent>() {
    /**
     * Collector for money-in-hand snapshots; with moneyBusinessId it lets a repeat call for the
     * same business skip restarting.
     */
    private var moneyJob: Job? = null

    private var moneyBusinessId: String? = null

    /**
     * Collector for the store-credit ledger; it is replaced whenever moneyJob is restarted but is
     * never checked on its own.
     */
    private var storeCreditJob: Job? = null

    /**
     * Last history window from the subscription, where null means no limit; a profit calculation
     * that runs before the first status emission passes null.
     */
    private var historyWindowDays: Int? = null

    init {
        screenModelScope.launch {
            // Runs for the life of the scope. Example: a status with historyWindowDays = 30 sets
            // isHistoryLimited true and the window to 30; a null window sets isHistoryLimited
            // false.
            subscriptionRepository.observeStatus().collect { status ->
                historyWindowDays = status.historyWindowDays
                updateState { copy(isHistoryLimited = status.historyWindowDays != null,
                    historyWindowDays = status.historyWindowDays) }
            }
        }
    }

    override fun initState() = AccountsUiState()

    override fun onAction(action: AccountsAction) {
        when (action) {
            is AccountsAction.SetPeriod -> setPeriod(action.period)
            is AccountsAction.SetSelectedFacetFlow -> setSelectedFacetFlow(action.flowId)
            is AccountsAction.SetSelectedProduct -> setSelectedProduct(action.productId)
            is AccountsAction.CalculateProfits -> calculateProfits(action.allOrders, action.allExpenses, action.products, action.categories)
            is AccountsAction.ObserveMoneyInHand -> observeMoneyInHand(action.businessId, action.userId)
            AccountsAction.ClearError -> clearError()
            AccountsAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun observeMoneyInHand(businessId: String, userId: String?) {
        // Tracking start is ensured on every call that has a userId, before the early return
        // below, so it runs even when observation is already active.
        if (userId != null) {
            screenModelScope.launch {
                cashLocal.ensureTrackingStart(businessId, userId)
            }
        }
        // Example: a second call for business b1 while its collector is active stops here; a call
        // for b2 cancels both collectors and starts new ones for b2.
        if (moneyBusinessId == businessId && moneyJob?.isActive == true) return
        moneyJob?.cancel()
        moneyBusinessId = businessId
        moneyJob = screenModelScope.launch {
            moneyInHandUseCase.observe(businessId).collect { snapshot ->
                updateState { copy(moneyInHand = snapshot) }
            }
        }
        // The ledger collector is restarted together with the money collector, so both follow the
        // same business.
        storeCreditJob?.cancel()
        storeCreditJob = screenModelScope.launch {
            creditLedgerLocal.observeLedger(businessId).collect { ledger ->
                val now = OraClock.now()
                updateState { copy(storeCredit = storeCreditBook(ledger, now, now)) }
            }
        }
    }

    private fun setLoading(loading: Boolean) =
        updateState { copy(loading = loading) }

    /**
     * Converts the raw text with friendlyErrorMessage and ends loading, because the failure path
     * never reaches the success update.
     */
    private fun handleError(error: String) =
        updateState { copy(error = friendlyErrorMessage(error), loading = false) }

    private fun clearError() =
        updateState { copy(error = null) }

    /**
     * Resolves the range at once for display; calculateProfits resolves again from the stored
     * period when it runs.
     */
    private fun setPeriod(period: PeriodSelection) =
        updateState {
            copy(
                period = period,
                resolvedPeriod = PeriodResolver.resolve(period)
            )
        }

    /**
     * Changing the flow, even to null, drops any product selection.
     */
    private fun setSelectedFacetFlow(flowId: String?) =
        updateState { copy(selectedFacetFlowId = flowId, selectedProductId = null) }

    private fun setSelectedProduct(productId: String?) =
        updateState { copy(selectedProductId = productId) }

    /**
     * Reachable directly and through the CalculateProfits action. Period and selections are read
     * from state inside the coroutine, not at the moment of the call.
     */
    fun calculateProfits(
        allOrders: List<OrderDomain>,
        allExpenses: List<ExpenseDomain> = emptyList(),
        products: List<ProductDomain> = emptyList(),
        categories: List<FacetFlowCategoryDomain> = emptyList(),
    ) {
        screenModelScope.launch {
            try {
                // Loading is cleared either by the success update below or by handleError.
                setLoading(true)
                val resolved = PeriodResolver.resolve(state.value.period)
                val query = AccountsAnalyticsQuery(
                    period = resolved,
                    selectedFacetFlowId = state.value.selectedFacetFlowId,
                    selectedProductId = state.value.selectedProductId,
                )

                // Apply the subscription's history window
                val windowedOrders = analyticsUseCase.applyHistoryWindow(allOrders, historyWindowDays)
                val windowedExpenses = analyticsUseCase.applyHistoryWindowToExpenses(allExpenses, historyWindowDays)

                // Filter orders by selected period, facet flow, and product
                val filteredOrders = analyticsUseCase.getFilteredOrders(
                    orders = windowedOrders,
                    products = products,
                    categories = categories,
                    query = query,
                )

                // Filter expenses by the query
                val filteredExpenses = analyticsUseCase.getFilteredExpenses(
                    expenses = windowedExpenses,
                    categories = categories,
                    query = query,
                )

                // Comparison data is taken from the same windowed lists, so the previous period is
                // also cut by the history window.
                val previousPeriodOrders = analyticsUseCase.getPreviousComparisonOrders(
                    orders = windowedOrders,
                    products = products,
                    categories = categories,
                    query = query,
                )
                val previousPeriodExpenses = analyticsUseCase.getPreviousComparisonExpenses(
                    expenses = windowedExpenses,
                    categories = categories,
                    query = query,
                )

                // Calculate profit metrics using only completed orders
                val completedOrders = filteredOrders.filter { it.status == OrderStatus.COMPLETED }
                // Only COMPLETED orders count on both sides, so current and previous figures are
                // built from the same kind of order.
                val previousCompletedOrders = previousPeriodOrders
                    .filter { it.status == OrderStatus.COMPLETED }
                val profitMetrics = analyticsUseCase.buildProfitMetrics(
                    orders = completedOrders,
                    expenses = filteredExpenses,
                    products = products,
                )
                val previousProfitMetrics = analyticsUseCase.buildProfitMetrics(
                    orders = previousCompletedOrders,
                    expenses = previousPeriodExpenses,
                    products = products,
                )
                // Example: flow f1 with no product gives true, so both profits use grossProfit;
                // with neither id set they use netProfit. The margins are gross margins in either
                // case.
                val hasProductFilter = query.selectedFacetFlowId != null || query.selectedProductId != null
                // Unfiltered → netProfit; filtered → grossProfit
                val comparison = ProfitComparison(
                    currentRevenue = profitMetrics.totalRevenue,
                    previousRevenue = previousProfitMetrics.totalRevenue,
                    currentProfit = if (!hasProductFilter) profitMetrics.netProfit else profitMetrics.grossProfit,
                    previousProfit = if (!hasProductFilter) previousProfitMetrics.netProfit else previousProfitMetrics.grossProfit,
                    currentMargin = profitMetrics.grossProfitMargin,
                    previousMargin = previousProfitMetrics.grossProfitMargin,
                )

                // One update publishes the resolved period, metrics, comparison and the end of
                // loading together.
                updateState {
                    copy(
                        resolvedPeriod = resolved,
                        profitMetrics = profitMetrics,
                        comparison = comparison,
                        loading = false,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled calculation is neither reported as an
                // error nor queued for retry.
                throw e
            } catch (e: Exception) {
                // Queues a rerun with the same inputs; because it calls calculateProfits again,
                // period and selections are read afresh at that point.
                retryManager.enqueue {
                    calculateProfits(allOrders, allExpenses, products, categories)
                }
                handleError("Failed to calculate profits: ${e.message}")
            }
        }
    }

    /**
     * No per-job cleanup happens here; the collectors run in screenModelScope.
     */
    override fun onDispose() {
        super.onDispose()
    }
}

