package com.garmenix.project.ui.screens.catalog

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.nextDefaultCustomerName
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class CatalogScreenModel(
    private val orderLocal: OrderLocalRepository,
    private val catalogOrdersObserver: CatalogOrdersObserver,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val analyticsTracker: AnalyticsTracker,
) : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>(CatalogUiState()) {

    private var observeOrdersJob: Job? = null
    private var observedOrdersBusinessId: String? = null
    private var observedOrdersUserId: String? = null

    private fun observeOrders(businessId: String, userId: String) {
        // Selling units are re-observed on every call, even when the order observer is kept below.
        observeSellingUnits(businessId)
        // Keep the running observer when it already watches the same business and user
        if (observeOrdersJob?.isActive == true &&
            observedOrdersBusinessId == businessId &&
            observedOrdersUserId == userId
        ) {
            return
        }

        // Orders are reset here because each Orders event merges with the orders already in state.
        // Without the reset, orders from the previous business would carry over.
        observeOrdersJob?.cancel()
        observedOrdersBusinessId = businessId
        observedOrdersUserId = userId
        updateState {
            it.copy(
                isLoading = true,
                errorMessage = null,
                orders = null,
                menuCategories = null,
                menuCategoryProductCounts = emptyMap()
            )
        }
        observeOrdersJob = screenModelScope.launch {
            try {
                catalogOrdersObserver.observe(businessId).collect { event ->
                    when (event) {
                        is CatalogOrdersEvent.Loading -> {
                            if (event.shouldShow) updateState { it.copy(isLoading = true) }
                        }
                        is CatalogOrdersEvent.Error -> {
                            handleError("Failed to load orders:${event.message}", "observeOrders")
                            updateState {
                                it.copy(
                                    isOrdersInitialLoading = false,
                                    isOrderStateResolved = true
                                )
                            }
                        }
                        is CatalogOrdersEvent.Orders -> {
                            val currentOrders = state.value.orders?.data.orEmpty()
                            val incoming = event.orders.data.orEmpty().map(::normalizeOrderItems)
                            // Current orders come first, and distinctBy keeps the first copy, so
                            // an order already in state wins over an incoming one with the same
                            // orderId. The result is sorted newest first.
                            val merged = (currentOrders + incoming)
                                .distinctBy { it.orderId }
                                .sortedByDescending { it.timestamp }
                            // The active order is refreshed from the merged list by id. If the id
                            // is missing, the current active order stays.
                            val activeOrder = state.value.activeOrder
                                ?.orderId
                                ?.let { id -> merged.firstOrNull { it.orderId == id } }
                            updateState {
                                it.copy(
                                    isOrdersInitialLoading = false,
                                    isLoading = false,
                                    orders = DataResult.Success(merged),
                                    activeOrder = activeOrder ?: it.activeOrder,
                                    ordersError = null
                                )
                            }
                            observedOrdersBusinessId?.let { fetchOrdersForUser(it, userId) }
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrow cancellation so that replacing or closing the observer ends the job
                // instead of being reported as a load error.
                throw e
            } catch (e: Exception) {
                handleError("Failed to load orders:${e.message}", "observeOrders")
                updateState { it.copy(isOrderStateResolved = true) }
            }
        }
    }

    private fun fetchOrdersForUser(businessId: String, userId: String) {
        val currentState = state.value
        // firstLoad is read now, before the launch, so later state changes do not affect this
        // fetch.
        val firstLoad=!currentState.isOrderStateResolved

        screenModelScope.launch {
            fetchOrdersForUserLoader(firstLoad, userId)
        }
    }

    private fun addItems(items: List<UsualCartItem>) {
        items.forEach { item ->
            val product = item.product
            val sellingUnit = item.soldUnit?.let { unit ->
                state.value.sellingUnitsByProduct[product.id]?.find { it.unit == unit }
            }
            val currentCount = currentCatalogOrder(state.value)?.items
                ?.filter {
                    // With no selling unit, this matches only lines whose soldUnit is null. The
                    // total replaces the quantity rather than adding to it.
                    it.productItemId == product.id &&
                             it.variantId == null &&
                             it.soldUnit == sellingUnit?.unit
                }
                ?.sumOf { it.quantity }
                ?: 0.0
            if (sellingUnit == null) {
                updateProduct(product, Quantity.round(currentCount + item.quantity))
            } else {
                // The existing count is in base quantity, so it is divided by the unit factor
                // before the item count is added. For example, 6.0 with a factor of 2.0 is 3
                // units, and adding 2 gives 5.
                updateSellingUnit(product, sellingUnit, Quantity.round(currentCount/sellingUnit.factor+item.count))

            }
        }
    }

    private fun createOrder(
        order: OrderDomain,
        businessId: String,
        initialItems: List<UsualCartItem> = emptyList()
    ) {
        screenModelScope.launch {
            updateState { it.copy(isOrderActionLoading = true) }
            try {
                // A blank name is replaced with the next default, based on today's names for this
                // user.
                val orderWithCustomerName = if (order.customerName.isNullOrBlank()) {
                    val todaysNames = orderLocal.getTodaysOrderCustomerNamesForUser(
                        businessId = businessId,
                        userId = order.userId
                    )
                    order.copy(customerName = nextDefaultCustomerName(todaysNames))
                } else {
                    order
                }
                val normalizedOrder = normalizeOrderItems(orderWithCustomerName)
                when (val result = orderLocal.insertOrderUnsynced(normalizedOrder)) {
                    is DataResult.Success -> {
                        analyticsTracker.track(AnalyticsEvent.CheckoutStarted(itemCount = normalizedOrder.items.size, paymentType = "unknown"))
                        updateState {
                            it.copy(
                                selectedOrderId = normalizedOrder.orderId,
                                activeOrder = if (initialItems.isEmpty()) it.activeOrder else normalizedOrder,
                                activeOrderItems = flowOf(normalizedOrder.items)
                            )
                        }
                        if (initialItems.isNotEmpty()) addItems(initialItems)
                        fetchOrdersForUser(businessId, order.userId)
                        backgroundSyncManager.requestPushNow("order created")
                    }

                    is DataResult.Error -> handleError(result.message)
                }
            } catch (e: Exception) {
                handleError(e.message, "createOrder")
            } finally {
                // Runs on success, error and exception alike, so the action spinner is always
                // cleared.
                updateState { it.copy(isOrderActionLoading = false) }
            }
        }
    }

}
