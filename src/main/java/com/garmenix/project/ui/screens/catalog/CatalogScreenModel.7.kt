package com.garmenix.project.ui.screens.catalog

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class CatalogScreenModel(
    private val orderLocal: OrderLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val analyticsTracker: AnalyticsTracker,
) : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>(CatalogUiState()) {

    // Applies the selected checkout discounts to the active customer's order,
    // updates the screen state and saves the changed order locally.
    private fun applyCheckoutDiscounts(selections: List<CheckoutDiscountSelection>) {
        // Without an active customer, nothing changes and nothing is saved.
        val activeCustomerId = state.value.activeCustomerId ?: return

        // Prefer the active order, otherwise look the order up in the user's order list
        val currentOrder = state.value.activeOrder.takeIf { it.orderId == activeCustomerId }
            ?: state.value.userOrdersList?.firstOrNull { it.orderId == activeCustomerId }
            ?: return

        // An empty list is still applied and saved. It is only left out of analytics.
        if (selections.isNotEmpty()) {
            analyticsTracker.track(AnalyticsEvent.DiscountApplied("checkout", "order"))
        }

        // One timestamp is shared by the discount step and updatedAt, so both carry the same time.
        val now = OraClock.now()
        Logger.log(
            "CatalogScreenModel: discount mutation orderId=${currentOrder.orderId} selections=${
                selections.joinToString { it.toString() }
            }",
            "CatalogScreenModel"
        )
        val updatedItems = applyCheckoutDiscountSelections(
            currentOrder.items,
            selections,
            currentOrder.orderId,
            now
        )
        Logger.log(
            "CatalogScreenModel: applyCheckoutDiscounts start orderId=${currentOrder.orderId} selections=${selections.size} items=${currentOrder.items.size}",
            "CatalogScreenModel"
        )
        val updatedOrder = currentOrder.copy(
            items = updatedItems,
            updatedAt = now,
        )

        // Services are items attached to another item; count those whose parent is not in the order
        val services = updatedItems.count { it.attachedToItemId != null }
        // Example: items A, B attached to A, and C attached to an absent id give services=2 and
        // attachedTargets=1.
        val attachedTargets = updatedItems.count { child ->
            child.attachedToItemId != null && updatedItems.none { parent -> parent.id == child.attachedToItemId }
        }
        Logger.log(
            "CatalogScreenModel: applyCheckoutDiscounts result orderId=${currentOrder.orderId} items=${updatedItems.size} services=$services attachedTargets=$attachedTargets",
            "CatalogScreenModel"
        )

        // The active order and its copy in the list are both replaced so they stay equal. The
        // screen changes before the local write finishes.
        updateState {
            copy(
                activeOrder = if (activeOrder.orderId == activeCustomerId) updatedOrder else activeOrder,
                userOrdersList = userOrdersList?.map { if (it.orderId == activeCustomerId) updatedOrder else it },
            )
        }

        // Replace the stored items of the order and request a sync
        screenModelScope.launch {
            // Old rows are deleted before the new items are inserted. Reversed, the fresh rows
            // would be wiped. Without the delete, items dropped by the discount step would stay
            // stored.
            orderLocal.deleteOrderItemsByOrderId(updatedOrder.orderId)
            orderLocal.insertOrderUnsynced(updatedOrder)
            updatedOrder.items.forEach { orderItem ->
                orderLocal.insertOrderItem(orderItem, false)
            }
            backgroundSyncManager.requestPushNow("order discount applied")
        }
    }
}
