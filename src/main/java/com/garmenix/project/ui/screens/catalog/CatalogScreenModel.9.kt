package com.garmenix.project.ui.screens.catalog

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditPromptUi
import com.garmenix.project.ui.screens.orders.exchange.exchangeCreditKeptMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class CatalogScreenModel(
    internal val orderLocal: OrderLocalRepository,
    private val catalogInventoryRestorer: CatalogInventoryRestorer,
    private val checkoutInventoryUseCase: CheckoutInventoryUseCase,
    internal val backgroundSyncManager: BackgroundSyncManager,
    private val exchangeCreditKeeper: ExchangeCreditKeeper
) : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>() {

    private fun keepExchangeCreditAndDelete(customerName: String, customerPhone: String) {
        val prompt = state.value.exchangeCreditPrompt ?: return
        // Ignore a repeated request while the credit is already being kept.
        if (state.value.isKeepingExchangeCredit) return
        screenModelScope.launch {
            updateState { it.copy(isKeepingExchangeCredit = true) }
            // Delete only after the credit is kept, so a failure never loses both the order and
            // its credit.
            when (val result = exchangeCreditKeeper.keep(
                prompt = prompt,
                customerName = customerName,
                customerPhone = customerPhone,
                activeUserId = state.value.activeUserId
            )) {
                is DataResult.Success -> {
                    updateState { it.copy(exchangeCreditPrompt = null, isKeepingExchangeCredit = false) }
                    deleteOrder(prompt.orderId, keptCredit = exchangeCreditKeptMessage(prompt, customerName))
                }
                is DataResult.Error -> {
                    // The prompt stays set on failure, so the user can try keeping the credit
                    // again.
                    updateState { it.copy(isKeepingExchangeCredit = false) }
                    showSnackBar("Couldn't keep the credit, so the order wasn't deleted. ${friendlyErrorMessage(result.message)}")
                }
            }
        }
    }

    private fun deleteOrder(orderId: String, keptCredit: String? = null) {
        screenModelScope.launch {
            setMutating(true)
            clearErrorMessage()
            try {
                // The order is looked up in the user's list first, then in the full list. If it is
                // in neither, no inventory is restored, but it is still removed from state and
                // soft-deleted.
                val deletedOrder = state.value.userOrdersList?.firstOrNull { it.orderId == orderId }
                    ?: state.value.ordersList?.firstOrNull { it.orderId == orderId }
                if (deletedOrder != null) {
                    catalogInventoryRestorer.restoreDeletedOrderInventory(deletedOrder)
                    // When every item is processed, the BOM materials of the items are restored as well.
                    if (!deletedOrder.items.isNullOrEmpty() && deletedOrder.items.all { it.isProcessed }) {
                        checkoutInventoryUseCase.restoreBOMForOrderItems(deletedOrder)
                    }
                }
                // The item's quantity goes back onto the shown availability. For example, 3
                // available plus an item quantity of 2 shows 5, after rounding.
                deletedOrder?.items?.forEach { item ->
                    val restoredAvailable = getAvailableQuantity(item.productItemId)
                    updateState {
                        it.copy(
                            productItemQuantities = it.productItemQuantities + (item.productItemId to Quantity.round(restoredAvailable + item.quantity))
                        )
                    }
                }
                updateState { current ->
                    val updatedUserOrders = current.userOrdersList?.filterNot { it.orderId == orderId }
                    // If the deleted order was the active customer, a new one is picked from the
                    // remaining user orders.
                    val resolvedActiveCustomerId = if (current.activeCustomerId == orderId) {
                        resolveActiveCustomerId(updatedUserOrders ?: emptyList(), current.activeUserId, null)
                    } else {
                        current.activeCustomerId
                    }
                    // The active order falls back to the remaining order matching the new active
                    // customer, or to an empty OrderDomain if none matches.
                    val fallbackActiveOrder = if (current.activeOrder.orderId == orderId) {
                        updatedUserOrders?.firstOrNull { it.orderId == resolvedActiveCustomerId } ?: OrderDomain()
                    } else {
                        current.activeOrder
                    }
                    current.copy(
                        activeCustomerId = resolvedActiveCustomerId,
                        activeOrder = fallbackActiveOrder,
                        userOrdersList = updatedUserOrders,
                        ordersList = current.ordersList?.filterNot { it.orderId == orderId },
                        customerOrderQuantities = current.customerOrderQuantities - orderId
                    )
                }
                // The deletion time is recorded instead of removing the row, and a push is
                // requested right away so the deletion syncs.
                orderLocal.softDeleteOrder(orderId, OraClock.now().toString())
                backgroundSyncManager.requestPushNow("order deleted")
                // Show the kept-credit message if there is one, otherwise a plain confirmation.
                showSnackBar(keptCredit ?: "Order deleted")
            } catch (e: Exception) {
                handleError("Failed to delete order: ${e.message}", "deleteOrder")
            } finally {
                // Runs on success and failure, so the mutating flag never stays set.
                setMutating(false)
            }
        }
    }

}
