package com.garmenix.project.ui.screens.catalog

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.keptOnClearItemIds
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class CatalogScreenModel(
    private val orderLocal: OrderLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val exchangeCreditKeeper: ExchangeCreditKeeper,
) : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>(CatalogUiState()) {

    // Removes the unsaved, unpaid lines from the order; paid lines, lines kept on clear
    // and anything attached to them stay.
    private fun clearOrderItems(order: OrderDomain, paidItemIds: Set<String>) {
        // A line survives if it is paid or kept on clear, or if it is attached to such a line.
        val keptIds = paidItemIds + order.keptOnClearItemIds()
        val removed = order.items.filterNot { it.id in keptIds || it.attachedToItemId in keptIds }
        // Nothing is removable, so neither state nor storage is touched.
        if (removed.isEmpty()) {
            showSnackBar("Nothing to clear. Saved and paid items stay on the order.")
            return
        }
        val removedIds = removed.map { it.id }.toSet()
        val updatedOrder = order.copy(
            items = order.items.filterNot { it.id in removedIds },
            updatedAt = OraClock.now(),
        )
        // Top-level product lines (not services) give their quantity back to stock.
        val returnedLines = removed.filter {
            it.attachedToItemId == null &&
                it.productItemId.isNotBlank() &&
                it.productItemId !in state.value.serviceProductIds
        }
        // Lines sharing a stock key return one summed quantity; quantities 2 and 3 under one key
        // return 5.
        val returnedStock = returnedLines
            .groupBy { stockQuantityKey(it) }
            .mapValues { (_, items) -> items.sumOf { it.quantity } }
        val clearedCartKeys = returnedLines.map { cartQuantityKey(it) }.toSet()
        // State changes before the writes below, so the screen shows the cleared order at once.
        updateState {
            clearedOrderItemsState(this, order, updatedOrder, clearedCartKeys, returnedStock)
        }
        screenModelScope.launch {
            setMutating(true)
            // Removed lines are deleted before the order and its remaining lines are written
            // again, so only the kept lines stay stored.
            removedIds.forEach { orderLocal.deleteOrderItem(it) }
            orderLocal.insertOrderUnsynced(updatedOrder)
            updatedOrder.items.forEach { orderLocal.insertOrderItem(it, false) }
            setMutating(false)
            // The push is requested only after every local write has been made.
            backgroundSyncManager.requestPushNow("order items cleared")
            // Only top-level lines are counted, so attached lines do not raise the kept number.
            val kept = updatedOrder.items.count { it.attachedToItemId == null }
            showSnackBar(
                if (kept > 0) {
                    "${removed.size} new ${if (removed.size == 1) "item" else "items"} cleared. " +
                        "$kept saved or paid ${if (kept == 1) "stays" else "stay"} on the order."
                } else {
                    "All items cleared"
                }
            )
        }
    }

    private fun updateOrderStatus(orderIds: List<String>, businessId: String? = null) {
        screenModelScope.launch {
            updateOrderStatusNow(orderIds, businessId)
        }
    }

    fun refreshTodaysSalesCount(businessId: String) {
        screenModelScope.launch {
            try {
                val count = orderLocal.getCompletedOrderCountToday(businessId)
                updateState { copy(todaysSalesCount = count.toInt()) }
            } catch (e: Exception) {
                // On failure the previous count stays in state.
                handleError("Failed to refresh today's sales count: ${e.message}", "refreshTodaysSalesCount")
            }
        }
    }

    // Asks about exchange credit first; deletes right away when there is nothing to ask.
    private fun requestDelete(orderId: String, businessId: String) {
        screenModelScope.launch {
            val prompt = exchangeCreditKeeper.promptBeforeDelete(orderId, businessId)
            if (prompt != null) {
                updateState { copy(exchangeCreditPrompt = prompt) }
            } else {
                deleteOrder(orderId)
            }
        }
    }
}
