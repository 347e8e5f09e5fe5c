package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.Logger
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.sqldelight.CheckoutLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job

class CatalogScreenModel(
    private val checkoutLocal: CheckoutLocalRepository,
    internal val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>(CatalogUiState()) {

    private var observeOrdersJob: Job? = null

    internal suspend fun persistCheckoutOrder(
        order: OrderDomain,
        removedItemIds: Set<String> = emptySet()
    ): DataResult<Boolean> {
        // Payments are normalized before items, and both happen before logging and saving, so the
        // logged counts match what is stored.
        val normalizedOrder = normalizeOrderItems(normalizeOrderPayments(order))
        Logger.log(
            "CatalogScreenModel: order persistence start orderId=${normalizedOrder.orderId} status=${normalizedOrder.status} " +
                "items=${normalizedOrder.items.size} services=${normalizedOrder.items.count { it.attachedToItemId != null }} " +
                "discounted=${normalizedOrder.items.count { it.discountBucketId != null }} payments=${normalizedOrder.payment.filterNotNull().size} " +
                "total=${normalizedOrder.totalAmount}",
            "CatalogScreenModel"
        )
        // The store-credit check runs only for completed orders. A problem ends processing and
        // returns before anything is written.
        if (normalizedOrder.status == OrderStatus.COMPLETED) {
            storeCreditSpendProblem(normalizedOrder)?.let { problem ->
                updateState { it.copy(isProcessingOrder = false, errorMessage = problem) }
                return DataResult.Error(problem)
            }
        }
        val saveResult = checkoutLocal.saveOrderWithItemsAndPayments(
            order = normalizedOrder,
            removedItemIds = removedItemIds
        )

        return when (saveResult) {
            is DataResult.Success -> {
                // A push is requested only after the local save succeeds, so sync never runs ahead
                // of the database.
                backgroundSyncManager.requestPushNow("order checkout")
                Logger.log(
                    "CatalogScreenModel: order persistence success orderId=${normalizedOrder.orderId}; sync requested",
                    "CatalogScreenModel"
                )
                updateState {
                    it.copy(
                        isProcessingOrder = false,
                        lastOrderId = normalizedOrder.orderId,
                    )
                }
                DataResult.Success(true)
            }
            is DataResult.Error -> {
                Logger.log(
                    "CatalogScreenModel: order persistence failed orderId=${normalizedOrder.orderId} error=${saveResult.message}",
                    "CatalogScreenModel"
                )
                handleError("Failed to save order: ${saveResult.message}")
                DataResult.Error(saveResult.message)
            }
        }
    }

    private fun initializeProductItemQuantities(customerId: String, productItems: List<ProductDomain>) {
        val existingOrderQuantities = state.value.customerOrderQuantities[customerId] ?: emptyMap()
        val quantitiesMap = productItems.associate { it.id to (existingOrderQuantities[it.id] ?: 0.0) }.toMutableMap()
        // The customer entry is matched by orderId equal to customerId, with userOrdersList
        // checked before ordersList.
        val activeUserOrder = state.value.userOrdersList.orEmpty().firstOrNull { it.orderId == customerId }
            ?: state.value.ordersList?.firstOrNull { it.orderId == customerId }
        activeUserOrder?.items?.forEach { item ->
            val key = cartQuantityKey(item)
            // Lines of the active order are keyed by cartQuantityKey and added on top of any
            // quantity already kept for that key.
            quantitiesMap[key] = (quantitiesMap[key] ?: 0.0) + item.quantity
        }
        val availableStockMap = productItems.associate { it.id to it.currentStock }.toMutableMap()
        val serviceIds = productItems.filter { it.isService }.map { it.id }.toSet()

        // Orders from userOrdersList take precedence. An ordersList entry with the same orderId is
        // dropped so its items are not subtracted from stock twice.
        val allOrders = state.value.userOrdersList.orEmpty() + (state.value.ordersList?.filterNot { order ->
            state.value.userOrdersList.orEmpty().any { it.orderId == order.orderId }
        } ?: emptyList())
        // Orders in these statuses hold back stock that is not yet processed
        val reservingStatuses = setOf(
            com.garmenix.project.domain.models.supabase.OrderStatus.ACTIVE,
            com.garmenix.project.domain.models.supabase.OrderStatus.DRAFT,
        )
        allOrders
            .filter { it.status in reservingStatuses }
            .forEach { order ->
                order.items.orEmpty().forEach { item ->
                    val remainingQuantity = if (item.isProcessed) {
                        // A processed line reserves only its unprocessed remainder: quantity 5
                        // with 3 processed holds back 2. Processing past the ordered quantity
                        // clamps to 0 instead of adding stock back.
                        Quantity.round(item.quantity - item.processedQuantity).coerceAtLeast(0.0)
                    } else {
                        item.quantity
                    }
                    if (remainingQuantity <= 0.0) return@forEach
                    // Services have no stock, so their reservations never reduce availability.
                    if (item.productItemId !in serviceIds) {
                        // Availability never goes below 0: stock 4 against 6 reserved gives 0.
                        availableStockMap[item.productItemId] = Quantity.round(
                            (availableStockMap[item.productItemId] ?: 0.0) - remainingQuantity,
                        ).coerceAtLeast(0.0)
                    }
                }
            }

        updateState {
            it.copy(
                customerOrderQuantities = it.customerOrderQuantities + (customerId to quantitiesMap),
                productItemQuantities = availableStockMap,
                serviceProductIds = serviceIds
            )
        }
    }

    /**
     * Sets an absolute cart quantity and moves only the difference against availability. Going
     * from 2 to 5 with 4 available leaves 1. With 2 available the result would be -1, so the call
     * returns without changing state. Services are always accepted.
     */
    private fun updateItemQuantity(customerId: String, itemId: String, newQuantity: Double) {
        val currentQuantities = state.value.customerOrderQuantities
        val currentOrderQty = currentQuantities[customerId]?.get(itemId) ?: 0.0
        val diff = Quantity.round(newQuantity - currentOrderQty)
        val available = state.value.productItemQuantities[itemId] ?: 0.0
        val isService = itemId in state.value.serviceProductIds
        val newAvailable = if (isService) available else Quantity.round(available - diff)

        if (isService || newAvailable >= 0.0) {
            updateState {
                // This builds on the map read before updateState, not on
                // it.customerOrderQuantities.
                val updatedOrderQuantities = currentQuantities.toMutableMap().apply {
                    val customerQuantities = (get(customerId) ?: emptyMap()).toMutableMap().apply {
                        set(itemId, newQuantity)
                    }
                    this[customerId] = customerQuantities
                }
                val updatedAvailable = if (isService) {
                    it.productItemQuantities
                } else {
                    it.productItemQuantities.toMutableMap().apply { set(itemId, newAvailable) }
                }
                it.copy(customerOrderQuantities = updatedOrderQuantities, productItemQuantities = updatedAvailable)
            }
        }
    }

    override fun onDispose() {
        super.onDispose()
        // Cancelling here stops order observation from updating state after disposal.
        observeOrdersJob?.cancel()
        observeOrdersJob = null
        Logger.log("CatalogScreenModel: disposed", "CatalogScreenModel")
    }

    private fun getAvailableQuantity(itemId: String): Double {
        return state.value.productItemQuantities[itemId] ?: 0.0
    }

    /**
     * Keeps the current selection while it is still one of this user's ACTIVE orders. Otherwise it
     * picks the first such order in list order, or null when there is none.
     */
    internal fun resolveActiveCustomerId(
        orders: List<OrderDomain>,
        currentUserId: String?,
        currentActiveCustomerId: String?,
    ): String? {
        val activeOrdersForUser = orders.filter {
            it.status == OrderStatus.ACTIVE && it.userId == currentUserId
        }
        if (activeOrdersForUser.isEmpty()) return null
        return if (currentActiveCustomerId != null && activeOrdersForUser.any { it.orderId == currentActiveCustomerId }) {
            currentActiveCustomerId
        } else {
            activeOrdersForUser.first().orderId
        }
    }
}
