package com.garmenix.project.ui.screens.orders

import androidx.compose.material3.SnackbarDuration
import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.DateFilterMode
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.OrderQueryResult
import com.garmenix.project.domain.usecases.OrderQueryUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import com.garmenix.project.ui.screens.orders.exchange.exchangeCreditKeptMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import java.util.concurrent.CancellationException

/**
 * Screen model for the orders screen: every OrderAction goes through onAction and ends as a change
 * to OrderUiState, either at once or inside a coroutine on screenModelScope, and one-shot messages
 * travel through the state's event field.
 */
class OrderScreenModel(
    private val orderQueryUseCase: OrderQueryUseCase,
    private val orderRealtimeObserver: OrderRealtimeObserver,
    private val retryManager: RetryManager,
    private val preferenceManager: AppPreferenceManager,
    private val orderLocal: OrderLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val subscriptionRepository: SubscriptionRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val exchangeCreditKeeper: ExchangeCreditKeeper,
) : BaseScreenModel<OrderUiState, OrderAction, OrderEvent>() {

    /**
     * clearState reuses this same default, so a ClearState action returns the screen to exactly
     * its first state.
     */
    override fun initState() = OrderUiState()

    // Lookup by order id, rebuilt whenever a query result is applied
    private var ordersById: Map<String, OrderDomain> = emptyMap()
    /**
     * Holds the single live realtime collector; it is replaced when another business is observed
     * and cancelled in onDispose.
     */
    private var realtimeObservationJob: Job? = null
    /**
     * Paired with realtimeObservationJob so a repeated observe request for the same business can
     * be skipped.
     */
    private var observedRealtimeBusinessId: String? = null
    /**
     * Read at call time by fetchOrders and observeOrdersRealtime; changing it does not restart an
     * observer that is already running for the same business, because that guard compares only the
     * business id.
     */
    internal var historyStartDate: LocalDate? = null

    // Keeps the subscription status in the screen state for as long as the model lives.
    init {
        screenModelScope.launch {
            // The collector is given this model and runs in screenModelScope, so it stops when
            // that scope is cancelled.
            subscriptionRepository.observeStatus().collect(SubscriptionStatusCollector(this@OrderScreenModel))
        }
    }

    /**
     * Every action maps to one handler; the short ones that only change a single field are written
     * inline as updateState calls.
     */
    override fun onAction(action: OrderAction) {
        when (action) {
            is OrderAction.ClearErrorMessage -> clearErrorMessage()
            is OrderAction.FetchOrders -> fetchOrders(action.businessId)
            is OrderAction.FetchOrdersForUser -> fetchOrdersForUser(action.businessId, action.userId)
            is OrderAction.UpdateOrder -> updateOrder(action.order)
            is OrderAction.DeleteOrder -> requestDelete(action.orderId, action.businessId)
            is OrderAction.KeepExchangeCreditAndDelete ->
                keepExchangeCreditAndDelete(action.customerName, action.customerPhone)
            is OrderAction.DismissExchangeCreditPrompt ->
                updateState { it.copy(exchangeCreditPrompt = null) }
            is OrderAction.ObserveOrdersRealtime -> observeOrdersRealtime(action.businessId)
            is OrderAction.ToggleShowOrderOption -> toggleShowOrderOption(action.show)
            is OrderAction.SaveOrderViewType -> saveOrderViewType(action.viewType)
            is OrderAction.LoadOrderViewType -> loadOrderViewType()
            is OrderAction.ToggleDetailsBottomSheet -> toggleDetailsBottomSheet(action.show)
            is OrderAction.ClearState -> clearState()
            is OrderAction.UpdateDateFilterMode -> updateDateFilterMode(action.mode)
            is OrderAction.OpenOrder -> openOrder(action.orderId)
            is OrderAction.SelectOrder -> selectOrder(action.order)
            // Sets event back to null once the UI has handled it, so the same snackbar is not
            // shown again on the next state read.
            OrderAction.ConsumeEvent -> updateState { it.copy(event = null) }
            is OrderAction.LoadBusinessStats -> loadBusinessStats(action.businessId)
        }
    }

    private fun setLoading(loading: Boolean) = updateState { it.copy(loading = loading) }
    private fun setMutating(isMutating: Boolean) = updateState { it.copy(isMutating = isMutating) }

    /**
     * Logs the raw message tagged with the failing operation, but stores only the friendly form in
     * state; calls without a source are logged under "orders".
     */
    private fun handleError(message: String?, source: String = "orders", cause: Throwable? = null) {
        Logger.logError("OrderScreenModel.$source failed: $message", cause)
        updateState {
            it.copy(
                error = friendlyErrorMessage(message),
            )
        }
    }

    private fun clearErrorMessage() = updateState { it.copy(error = null) }
    /**
     * Resets only the UI state; ordersById, historyStartDate and the realtime job stay as they
     * are.
     */
    private fun clearState() = updateState { OrderUiState() }
    private fun selectOrder(order: OrderDomain) {
        analyticsTracker.track(AnalyticsEvent.OrderViewed(source = "list"))
        updateState { state ->
            val fresh = ordersById[order.orderId] ?: order
            state.copy(selectedOrder = fresh)
        }
    }

    private fun openOrder(orderId: String) {
        // The in-memory map is checked first so the sheet opens without waiting; only a miss
        // reaches the local repository, and any non-Success result there counts as not found.
        val local = ordersById[orderId]
        if (local != null) {
            updateState { it.copy(selectedOrder = local, showDetailsBottomSheet = true) }
            return
        }
        screenModelScope.launch {
            val fetched = (orderLocal.getOrderById(orderId) as? DataResult.Success)?.data
            updateState {
                if (fetched != null) {
                    it.copy(selectedOrder = fetched, showDetailsBottomSheet = true)
                } else {
                    // Not stored locally yet: tell the user instead of doing nothing.
                    it.copy(
                        event = OrderEvent.ShowSnackbar(
                            "That order isn't on this device yet. Pull to refresh and try again.",
                        ),
                    )
                }
            }
        }
    }
    private fun toggleDetailsBottomSheet(show: Boolean) = updateState { it.copy(showDetailsBottomSheet = show) }
    private fun toggleShowOrderOption(show: Boolean) = updateState { it.copy(showOrderOption = show) }

    private fun loadOrderViewType() {
        screenModelScope.launch {
            // The collect never ends by itself, so each LoadOrderViewType action starts another
            // collector for the life of the scope; a null preference shows as "GRID".
            preferenceManager.readOrderViewType().collect { orderViewType ->
                updateState { it.copy(orderViewType = orderViewType ?: "GRID") }
            }
        }
    }

    private fun saveOrderViewType(viewType: String) {
        screenModelScope.launch {
            // The state changes only after the save has returned, so the shown view type never
            // runs ahead of what was stored.
            preferenceManager.saveOrderViewType(viewType)
            updateState { it.copy(orderViewType = viewType) }
        }
    }
    private fun updateDateFilterMode(mode: DateFilterMode) {
        // The analytics range is the enum constant's name, for example a mode named TODAY is sent
        // as "TODAY".
        analyticsTracker.track(AnalyticsEvent.OrderDateFilterUsed(range = mode.name))
        updateState { it.copy(dateFilterMode = mode) }
    }
    private fun showSnackBar(message: String, duration: SnackbarDuration = SnackbarDuration.Short) {
        updateState { it.copy(event = OrderEvent.ShowSnackbar(message, duration)) }
    }


    internal fun fetchOrders(businessId: String) {
        screenModelScope.launch {
            // Loading is switched on and any old error cleared before the query, and the finally
            // block switches loading off again on success, error, exception or cancellation.
            setLoading(true)
            clearErrorMessage()
            try {
                when (val result = orderQueryUseCase.getOrdersForBusiness(businessId, historyStartDate)) {
                    is DataResult.Success -> applyQueryResult(result.data)
                    is DataResult.Error -> {
                        // The retry closure captures businessId and calls this same method, so a
                        // retry repeats the whole flow, loading flag included.
                        retryManager.enqueue { fetchOrders(businessId) }
                        handleError(result.message)
                    }
                }
            } catch (e: CancellationException) {
                // On the JVM the coroutine CancellationException is this type, so rethrowing it
                // keeps cancellation from being shown as a load error by the catch below.
                throw e
            } catch (e: Exception) {
                retryManager.enqueue { fetchOrders(businessId) }
                handleError("Failed to load orders:${e.message}", "fetchOrders", e)
            } finally {
                setLoading(false)
            }
        }
    }

    private fun observeOrdersRealtime(businessId: String) {
        val currentJob = realtimeObservationJob
        // Re-subscribing is skipped only when the current job is still active and watches the same
        // business; for example observing "A" twice leaves one collector, while observing "B"
        // afterwards cancels A's job and starts a new one.
        if (currentJob?.isActive == true && observedRealtimeBusinessId == businessId) return

        realtimeObservationJob?.cancel()
        observedRealtimeBusinessId = businessId
        realtimeObservationJob = screenModelScope.launch {
            try {
                // Every emission is applied as a realtime update, which also refreshes
                // userOrdersList and selectedOrder.
                orderRealtimeObserver.observe(businessId, historyStartDate = historyStartDate)
                    .collect { result -> applyQueryResult(result, isRealtimeUpdate = true) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other exception ends the collection and leaves the job inactive, so the next
                // observe request for the same business starts a fresh collector.
                handleError("order processing error", source = "observeRealtime", cause = e)
            }
        }
    }

    internal fun applyQueryResult(result: OrderQueryResult, isRealtimeUpdate: Boolean = false) {
        // The active user id is read before the update so the realtime filter below uses the user
        // set by the last fetchOrdersForUser.
        val currentUserId = state.value.activeUserId
        updateState {
            it.copy(
                ordersList = result.displayOrders,
                hasAnyOrders = result.allOrders.isNotEmpty(),
                userOrdersList = if (isRealtimeUpdate) {
                    // Only realtime results rebuild the user's list, from displayOrders filtered
                    // to that user and sorted by the use case; one-off fetches keep the list from
                    // fetchOrdersForUser.
                    orderQueryUseCase.sort(result.displayOrders.filter { order -> order.userId == currentUserId })
                } else {it.userOrdersList},
                todayCompletedOrders = result.todayCompletedOrders,
                todayOrders = result.todayOrders,
                thisMonthsTotalSales = result.thisMonthsTotalSales,
                selectedOrder = if (isRealtimeUpdate) {
                    // Swaps the open order for its newest version by id, or keeps the current one
                    // if it is no longer in allOrders.
                    result.allOrders.find { order -> order.orderId == it.selectedOrder.orderId }
                        ?: it.selectedOrder
                } else {it.selectedOrder},
            )
        }
        // The lookup is built from allOrders rather than displayOrders, so openOrder and
        // selectOrder can still find orders the list is not showing.
        buildOrderLookupMaps(result.allOrders)
    }

    internal fun fetchOrdersForUser(businessId: String, userId: String) {
        screenModelScope.launch {
            setLoading(true)
            clearErrorMessage()
            try {
                when (val ordersForUser = orderQueryUseCase.getOrdersForUser(userId, businessId)) {
                    is DataResult.Success -> {
                        updateState {
                            it.copy(
                                activeUserId = userId,
                                userOrdersList = ordersForUser.data,
                            )
                        }
                    }

                    is DataResult.Error -> {
                        retryManager.enqueue { fetchOrdersForUser(businessId, userId) }
                        handleError(ordersForUser.message)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                retryManager.enqueue { fetchOrdersForUser(businessId, userId) }
                handleError("Failed to load your orders:${e.message}", "fetchOrdersForUser", e)
            } finally {
                setLoading(false)
            }
        }
    }

    private fun loadBusinessStats(businessId: String) {
        screenModelScope.launch {
            // The three figures are fetched one after another and stored under businessId; loading
            // the same business again replaces its earlier entry and leaves other businesses'
            // entries in place.
            val monthlySales = orderQueryUseCase.getMonthlySales(businessId)
            val allTimeSales = orderQueryUseCase.getAllTimeSales(businessId)
            val todayOrdersCount = orderQueryUseCase.getTodayOrdersCount(businessId)
            updateState { state ->
                state.copy(
                    businessStatsById = state.businessStatsById + (businessId to OrderBusinessStatsUi(
                        monthlySales = monthlySales,
                        allTimeSales = allTimeSales,
                        todayOrdersCount = todayOrdersCount,
                    )),
                )
            }
        }
    }

    internal fun updateOrder(order: OrderDomain) {
        screenModelScope.launch {
            setMutating(true)
            clearErrorMessage()
            try {
                // Snapshot status before saving so we can detect transitions for analytics.
                val previousOrder = state.value.ordersList?.find { it.orderId == order.orderId }
                    ?: state.value.userOrdersList?.find { it.orderId == order.orderId }
                // An analytics event is sent only for a real status change, for example PENDING to
                // DONE, and nothing is sent for a new or unseen order.
                if (previousOrder != null && previousOrder.status != order.status) {
                    analyticsTracker.track(
                        AnalyticsEvent.OrderStatusChanged(
                            from = previousOrder.status.name,
                            destination = order.status.name,
                        ),
                    )
                }

                // The order is written locally as unsynced first; the lists change only when that
                // write succeeds, and the push to the server is then requested.
                when (val updateResult = orderLocal.insertOrderUnsynced(order)) {
                    is DataResult.Success -> {
                        updateState {
                            // Replacing by id keeps each order's position, and an order missing
                            // from a list is not added to it.
                            it.copy(
                                ordersList = it.ordersList?.map { current ->
                                    if (current.orderId == order.orderId) order else current
                                },
                                userOrdersList = it.userOrdersList?.map { current ->
                                    if (current.orderId == order.orderId) order else current
                                },
                            )
                        }
                        backgroundSyncManager.requestPushNow("order updated")
                    }
                    is DataResult.Error -> {
                        // A failed local write queues the same update for retry and shows the
                        // error.
                        retryManager.enqueue { updateOrder(order) }
                        handleError(updateResult.message)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                retryManager.enqueue { updateOrder(order) }
                handleError(e.message, "updateOrder", e)
            } finally {
                setMutating(false)
            }
        }
    }

    /** Delete entry point: when the keeper returns a prompt, ask whether to keep the
     * exchange credit first; otherwise delete right away. */
    private fun requestDelete(orderId: String, businessId: String) {
        screenModelScope.launch {
            // A non-null prompt puts the delete on hold until the user keeps the credit or
            // dismisses the prompt; with no prompt the order is deleted right away.
            val prompt = exchangeCreditKeeper.promptBeforeDelete(orderId, businessId)
            if (prompt != null) {
                updateState { it.copy(exchangeCreditPrompt = prompt) }
            } else {
                deleteOrder(orderId)
            }
        }
    }

    /** "Keep customer credit": keeps the credit, then deletes the order. If keeping the
     * credit fails, the order is not deleted. */
    private fun keepExchangeCreditAndDelete(customerName: String?, customerPhone: String?) {
        // Does nothing unless a prompt is pending and no keep request is already running.
        val prompt = state.value.exchangeCreditPrompt ?: return
        if (state.value.isKeepingExchangeCredit) return
        screenModelScope.launch {
            updateState { it.copy(isKeepingExchangeCredit = true) }
            val activeUserId = state.value.activeUserId
            when (val result = exchangeCreditKeeper.keep(prompt, customerName, customerPhone, activeUserId)) {
                is DataResult.Success -> {
                    updateState {
                        it.copy(isKeepingExchangeCredit = false, exchangeCreditPrompt = null)
                    }
                    // The order id comes from the stored prompt, and the keeper's message takes
                    // the place of the default "Order deleted" snackbar.
                    deleteOrder(prompt.orderId, keptCredit = exchangeCreditKeptMessage(prompt, customerName))
                }
                is DataResult.Error -> updateState {
                    it.copy(
                        isKeepingExchangeCredit = false,
                        event = OrderEvent.ShowSnackbar(
                            "Couldn't keep the credit, so the order wasn't deleted. ${friendlyErrorMessage(result.message)}",
                        ),
                    )
                }
            }
        }
    }

    private fun deleteOrder(orderId: String, keptCredit: String? = null) {
        screenModelScope.launch {
            setMutating(true)
            clearErrorMessage()
            try {
                // The order leaves both lists before the soft delete; if it was the selected
                // order, the selection resets to an empty OrderDomain and the details sheet
                // closes.
                updateState {
                    it.copy(
                        ordersList = it.ordersList?.filterNot { current -> current.orderId == orderId },
                        userOrdersList = it.userOrdersList?.filterNot { current -> current.orderId == orderId },
                        selectedOrder = if (it.selectedOrder.orderId == orderId) OrderDomain() else it.selectedOrder,
                        showDetailsBottomSheet = if (it.selectedOrder.orderId == orderId) false else it.showDetailsBottomSheet,
                    )
                }

                // The deletion time is the string form of OraClock.now(), and the row is marked
                // deleted locally before the sync push is requested.
                orderLocal.softDeleteOrder(orderId, OraClock.now().toString())
                analyticsTracker.track(
                    AnalyticsEvent.OrderCancelled("deleted", "order_management"),
                )
                backgroundSyncManager.requestPushNow("order deleted")
                // With no kept-credit message the snackbar falls back to "Order deleted".
                showSnackBar(keptCredit ?: "Order deleted", duration = SnackbarDuration.Short)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleError("Failed to delete order: ${e.message}", "deleteOrder", e)
            } finally {
                setMutating(false)
            }
        }
    }

    override fun onDispose() {
        super.onDispose()
        // The realtime job is cancelled here in addition to super.onDispose, and the field is set
        // to null so no finished job stays referenced.
        realtimeObservationJob?.cancel()
        realtimeObservationJob = null
        Logger.log("OrderScreenModel: disposed", tag = "OrderScreenModel")
    }

    private fun buildOrderLookupMaps(orders: List<OrderDomain>) {
        // associateBy keeps the last order for a repeated id, so if two orders share an id the
        // later one wins.
        ordersById = orders.associateBy { it.orderId }
    }
}
