package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarDuration
import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

/**
 * Turns each CatalogAction into a CatalogUiState change. Order edits are written locally as
 * unsynced, and a background push is requested only after that write succeeds.
 */
class CatalogScreenModel(
    private val preferenceManager: AppPreferenceManager,
    private val orderLocal: OrderLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val analyticsTracker: AnalyticsTracker,
) : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>() {

    override fun onAction(action: CatalogAction) {
        when (action) {
            CatalogAction.ConsumeEvent -> {
                // Clearing the event keeps it from being handled again when the state is next
                // collected.
                updateState { it.copy(consumedEvent = null) }
            }
            is CatalogAction.SaveProductListDisplayMode ->
                saveProductListDisplayMode(action.mode)
            is CatalogAction.SaveCatalogItemType -> saveCatalogItemType(action.type)
            CatalogAction.ClearErrorMessage -> clearErrorMessage()
            is CatalogAction.ShowSnackBar ->
                showSnackBar(action.message, action.duration)
            is CatalogAction.SelectCustomer -> selectCustomer(action.customerId)
            is CatalogAction.SetSelectedFlow -> setSelectedFlow(action.flow)
            is CatalogAction.SetCategoryPath -> setCategoryPath(action.path)
            is CatalogAction.SetActiveOrder -> setActiveOrder(action.order)
            is CatalogAction.UpdatePriceTier -> updatePriceTier(action.priceTier)
            // Unlike a customer change, a new order always asks about exchange credit, even when
            // the current order is empty.
            CatalogAction.RequestNewOrder ->
                updateState { it.copy(exchangeCreditPrompt = ExchangeCreditPromptState(requestedAction = CatalogCheckoutAction.CreateNewOrder)) }
            is CatalogAction.RequestChangeCustomer -> updateState {
                // Ask about exchange credit first when the current order already has items.
                val currentOrder = it.activeOrder ?: it.activeCustomerId?.let(it.orders::get)
                // A missing order or missing item list counts as empty, so the customer change
                // goes ahead without the prompt.
                val hasItems = currentOrder?.orderItems?.isNotEmpty() == true
                if (hasItems) {
                    it.copy(
                        exchangeCreditPrompt = ExchangeCreditPromptState(
                            requestedAction = CatalogCheckoutAction.ChangeCustomer,
                        ),
                    )
                } else {
                    it.copy(consumedEvent = CatalogEvent.ChangeCustomerRequested)
                }
            }
            is CatalogAction.SetOrderCustomer ->
                setOrderCustomer(action.orderId, action.customer)
            is CatalogAction.ToggleShowOrderDialog -> toggleShowOrderDialog(action.show)
            is CatalogAction.ObserveOrders ->
                observeOrders(action.businessId, action.userId)
            is CatalogAction.FetchOrdersForUser ->
                fetchOrdersForUser(action.businessId, action.userId)
            is CatalogAction.CreateOrder ->
                createOrder(action.order, action.businessId, action.initialItems)
            is CatalogAction.AddItems -> addItems(action.items)
            is CatalogAction.UpdateProduct ->
                updateProduct(action.item, action.quantity, action.lineTotal)
            is CatalogAction.UpdateOrderItems -> updateOrderItems(action.item, action.quantity)
            is CatalogAction.RemoveOrderItem -> removeOrderItem(action.item)
            is CatalogAction.UpdateSellingUnit ->
                updateSellingUnit(action.item, action.sellingUnit, action.count)
            is CatalogAction.UpdateVariantProduct ->
                updateVariantProduct(action.parent, action.variant, action.quantity)
            is CatalogAction.ClearOrderItems ->
                clearOrderItems(action.order, action.paidItemIds)
            is CatalogAction.UpdateOrderStatus ->
                updateOrderStatus(action.orderIds, action.businessId)
            is CatalogAction.RefreshTodaysSalesCount ->
                refreshTodaysSalesCount(action.businessId)
            is CatalogAction.DeleteOrder -> {
                // A non-null message deletes the order directly. Without one, the deletion goes
                // through the request path.
                if (action.message != null) {
                    deleteOrder(action.orderId, action.message)
                } else {
                    requestDelete(action.orderId, action.businessId)
                }
            }
            is CatalogAction.KeepExchangeCreditAndDelete ->
                keepExchangeCreditAndDelete(action.customerName, action.customerPhone)
            CatalogAction.DismissExchangeCreditPrompt ->
                updateState { it.copy(exchangeCreditPrompt = null) }
            is CatalogAction.UpdateOrderWithPayments ->
                updateOrderWithPayments(action.order)
            is CatalogAction.SaveOrderServices ->
                saveOrderServices(action.order, action.removedItemIds, action.successMessage)
            is CatalogAction.InitializeProductItemQuantities ->
                initializeProductItemQuantities(action.customerId, action.productItems)
            is CatalogAction.UpdateItemQuantity ->
                updateItemQuantity(action.customerId, action.itemId, action.newQuantity)
            is CatalogAction.ApplyCheckoutDiscounts ->
                applyCheckoutDiscounts(action.selections)
        }
    }

    /**
     * State changes first so the UI updates at once, and the preference is saved asynchronously.
     */
    private fun saveProductListDisplayMode(mode: String) {
        updateState { it.copy(productListDisplayMode = mode) }
        screenModelScope.launch {
            preferenceManager.saveProductListDisplayMode(mode)
        }
    }

    /**
     * Same pattern as the display mode: update state immediately, then persist in the background.
     */
    private fun saveCatalogItemType(type: String) {
        updateState { it.copy(catalogItemType = type) }
        screenModelScope.launch {
            preferenceManager.saveCatalogItemType(type)
        }
    }

    private fun setLoading(loading: Boolean) {
        updateState { it.copy(isLoading = loading) }
    }

    private fun setMutating(isMutating: Boolean) {
        updateState { it.copy(isMutating = isMutating) }
    }

    private fun handleError(message: String?, source: String? = null) {
        // For example, source "sync" produces the log prefix "[sync] ". With no source, the prefix
        // is empty.
        val sourceLabel = source?.let { "[$it] " } ?: ""
        Logger.logError("CatalogScreenModel: $sourceLabel${message ?: "unknown catalog error"}")
        // A null message still clears errorMessage and isLoading, even though the log shows the
        // fallback text.
        updateState { it.copy(errorMessage = message, isLoading = false) }
    }

    private fun clearErrorMessage() {
        updateState { it.copy(errorMessage = null, isLoading = false) }
    }

    private fun showSnackBar(message: String, duration: SnackbarDuration = SnackbarDuration.Short) {
        updateState {
            it.copy(
                showSnackBar = true,
                snackBarMessage = message,
                snackBarDuration = duration
            )
        }
    }

    /**
     * Picking a customer also emits ChangeCustomerAccepted, which stays set until ConsumeEvent
     * clears it.
     */
    private fun selectCustomer(customerId: String) {
        updateState {
            it.copy(
                activeCustomerId = customerId,
                consumedEvent = CatalogEvent.ChangeCustomerAccepted,
            )
        }
    }

    /**
     * A new flow resets the category path and any pending filter, because the old path belongs to
     * the previous flow.
     */
    private fun setSelectedFlow(flow: FacetFlowDomain) {
        analyticsTracker.track(AnalyticsEvent.CatalogFiltered("category"))
        updateState {
            it.copy(
                selectedFlow = flow,
                categoryPathFlow = flow,
                categoryPath = emptyList(),
                pendingCatalogFilter = null,
                consumedEvent = null,
            )
        }
    }

    private fun setCategoryPath(path: List<FacetFlowCategoryDomain>) {
        analyticsTracker.track(AnalyticsEvent.CatalogFiltered("category"))
        updateState {
            it.copy(
                categoryPath = path,
                pendingCatalogFilter = null,
                consumedEvent = null,
            )
        }
    }

    /**
     * The active customer always follows the order's customerId, so the two cannot point at
     * different customers.
     */
    private fun setActiveOrder(order: OrderDomain) {
        updateState {
            it.copy(
                activeOrder = order,
                activeCustomerId = order.customerId,
                consumedEvent = null,
            )
        }
    }

    private fun updatePriceTier(priceTier: PriceTier) {
        // Does nothing, without an error, when no customer is active or no current order is found.
        val activeCustomerId = state.value.activeCustomerId ?: return
        val currentOrder = currentCatalogOrder(state.value) ?: return
        // Returns early when the tier is unchanged, so no analytics event, write or sync is
        // triggered.
        if (currentOrder.priceTier == priceTier) return
        analyticsTracker.track(AnalyticsEvent.PricingTierSwitched(currentOrder.priceTier.name, priceTier.name))

        val updatedOrder = currentOrder.copy(
            priceTier = priceTier,
            updatedAt = OraClock.now(),
        )
        // State is updated before the local write. If the write fails, only an error is shown and
        // the new tier stays in state.
        updateState {
            it.copy(
                activeOrder = updatedOrder,
                orders = it.orders + (activeCustomerId to updatedOrder),
                isSuccess = "Price tier updated to ${priceTier.name}.",
            )
        }

        // Save locally as unsynced, then ask the background sync to push it.
        screenModelScope.launch {
            // The push is requested only after a successful insert, so sync never runs for a tier
            // change that was not stored.
            when (val result = orderLocal.insertOrderUnsynced(updatedOrder)) {
                is DataResult.Success -> backgroundSyncManager.requestPushNow("order price tier changed")
                is DataResult.Error -> handleError("Failed to update price tier:${result.message}")
            }
        }
    }
}
