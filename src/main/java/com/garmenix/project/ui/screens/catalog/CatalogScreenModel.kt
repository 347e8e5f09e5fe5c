/*
 * Runs the catalog screen's state and order edits. onAction sends each CatalogAction to a handler
 * that changes CatalogUiState through updateState; order edits are then saved to local storage as
 * unsynced, and BackgroundSyncManager is asked to push them. The selected order is found by
 * matching orderId against activeCustomerId, first in activeOrder and then in userOrdersList. Cart
 * amounts live in customerOrderQuantities, keyed by order id and then by cart key, and remaining
 * stock lives in productItemQuantities. initializeProductItemQuantities seeds both maps, and the
 * cart edits adjust them at once, before their launched storage writes, which nothing waits for.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarDuration
import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.StoreCreditSpendResult
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.keptOnClearItemIds
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.CheckoutLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.nextDefaultCustomerName
import com.garmenix.project.domain.utils.storeCreditSpendEntries
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditKeeper
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditPromptUi
import com.garmenix.project.ui.screens.orders.exchange.exchangeCreditKeptMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "CatalogScreenModel"

/**
 * Screen model for the catalog. It edits orders locally first and then asks the background sync to
 * push them.
 */
// State reducers and order normalization helpers of the catalog screen.
class CatalogScreenModel(
    private val preferenceManager: AppPreferenceManager,
    internal val orderLocal: OrderLocalRepository,
    private val checkoutLocal: CheckoutLocalRepository,
    internal val catalogOrderHydrator: CatalogOrderHydrator,
    private val catalogOrdersObserver: CatalogOrdersObserver,
    private val catalogInventoryRestorer: CatalogInventoryRestorer,
    private val checkoutInventoryUseCase: CheckoutInventoryUseCase,
    internal val backgroundSyncManager: BackgroundSyncManager,
    private val subscriptionRepository: SubscriptionRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val storeCreditRepository: StoreCreditRepository,
    internal val receiptBrandingLocal: ReceiptBrandingLocalRepository,
    private val sellingUnitLocal: ProductSellingUnitLocalRepository,
    private val exchangeCreditKeeper: ExchangeCreditKeeper,
) : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>() {
    // Running selling-units observer and the business id it was started for.
    private var sellingUnitsJob: Job? = null

    /**
     * Compared with the requested business in observeSellingUnits, so a repeat call for the same
     * business keeps the running collector instead of restarting it.
     */
    private var sellingUnitsBusinessId: String? = null

    // Running orders observer.
    private var observeOrdersJob: Job? = null

    // The business + signed-in user the running orders observer was started for.
    private var observedOrdersBusinessId: String? = null

    /**
     * Together with observedOrdersBusinessId, decides whether observeOrders may keep its running
     * job; a change in either id cancels and restarts the observer.
     */
    private var observedOrdersUserId: String? = null

    /**
     * Every collector below is launched in screenModelScope, so all of them stop together when the
     * screen model is disposed.
     */
    init {
        screenModelScope.launch {
            subscriptionRepository.observeStatus().collect(SubscriptionStatusCollector(this@CatalogScreenModel))
        }
        // Seed the printer config from the cached preference flow; null means no printer is set up.
        // Every preference write re-emits it, so only a changed config resets the printer status.
        screenModelScope.launch {
            preferenceManager.readPrinterConfig().distinctUntilChanged().collect(PrinterConfigCollector(this@CatalogScreenModel))
        }
        screenModelScope.launch {
            // Unlike the printer config, receipt settings are collected without
            // distinctUntilChanged, so every re-emission reaches ReceiptSettingsCollector, even an
            // unchanged one.
            preferenceManager.readReceiptSettings().collect(ReceiptSettingsCollector(this@CatalogScreenModel))
        }
        screenModelScope.launch {
            // transformLatest cancels the branding stream for the previous business as soon as a
            // new id arrives, so branding from a business the user has switched away from can
            // never overwrite receiptBranding.
            @OptIn(ExperimentalCoroutinesApi::class)
            preferenceManager.readBusinessId()
                .transformLatest { businessId ->
                    transformLatestBranding(businessId.orEmpty(), this@CatalogScreenModel)
                }
                .collect(ReceiptBrandingCollector(this@CatalogScreenModel))
        }
        // Hydrate the persisted product-list display mode so the catalog grid/list
        // re-renders in the user's last choice on launch.
        screenModelScope.launch {
            // filterNotNull skips an unset preference, so the productListDisplayMode from the
            // initial CatalogUiState stays until a stored value arrives.
            preferenceManager.readProductListDisplayMode().filterNotNull().collect(ModeCollector(this@CatalogScreenModel))
        }
        // Rehydrate the catalog item-type toggle so reopening the catalog restores the last choice.
        screenModelScope.launch {
            // A null stored type is skipped, so the initial catalogItemType stays in place until
            // the user has saved a choice at least once.
            preferenceManager.readCatalogItemType().filterNotNull().collect(TypeCollector(this@CatalogScreenModel))
        }
    }

    /**
     * The starting state; the preference and subscription collectors started in init overwrite
     * parts of it as their flows emit.
     */
    override fun initState() = CatalogUiState()

    /**
     * Dispatch itself doesn't suspend. Handlers apply any immediate state change right away and
     * put storage and network work into coroutines launched in screenModelScope.
     */
    override fun onAction(action: CatalogAction) {
        when (action) {
            CatalogAction.ConsumeEvent -> {
                updateState { clearScreenEventState(it) }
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
            // Both ask the screen to open the customer picker, for a new order or for this order.
            CatalogAction.RequestNewOrder ->
                updateState { pickCustomerForNewOrderState(it) }
            is CatalogAction.RequestChangeCustomer ->
                updateState { pickCustomerForOrderState(action, it) }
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
                // A non-null message skips the exchange-credit check and is passed as
                // deleteOrder's keptCredit, so it becomes the snackbar text shown after the
                // deletion instead of the plain confirmation.
                if (action.message != null) {
                    deleteOrder(action.orderId, action.message)
                } else {
                    // Without a message, the exchange-credit prompt is checked first, and the
                    // deletion may wait for the user's answer.
                    requestDelete(action.orderId, action.businessId)
                }
            }
            is CatalogAction.KeepExchangeCreditAndDelete ->
                keepExchangeCreditAndDelete(action.customerName, action.customerPhone)
            // Dismissing only drops the prompt; the order is not deleted on this path.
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

    /** Clears the pending one-shot event once the screen has handled it. */
    fun consumeEvent() = onAction(CatalogAction.ConsumeEvent)

    /**
     * State changes first so the screen re-renders with the new mode at once; the stored
     * preference is written afterwards in the background.
     */
    private fun saveProductListDisplayMode(mode: String) {
        updateState { it.copy(productListDisplayMode = mode) }
        screenModelScope.launch {
            preferenceManager.saveProductListDisplayMode(mode)
        }
    }

    /**
     * Same order of steps as the display mode: state first, then the preference write in a
     * launched coroutine.
     */
    private fun saveCatalogItemType(type: String) {
        updateState { it.copy(catalogItemType = type) }
        screenModelScope.launch {
            preferenceManager.saveCatalogItemType(type)
        }
    }

    internal fun setLoading(loading: Boolean) {
        updateState { it.copy(loading = loading) }
    }

    private fun setMutating(isMutating: Boolean) {
        updateState { it.copy(isMutating = isMutating) }
    }

    internal fun handleError(message: String?, source: String? = null) {
        // source appears only in the log, in brackets; for example, source "deleteOrder" puts
        // "[deleteOrder] " before the message.
        val sourceLabel = source?.let { "[$it] " } ?: ""
        Logger.logError("CatalogScreenModel: $sourceLabel${message ?: "unknown catalog error"}")
        // A null message still clears error and loading, even though the log shows the
        // fallback text.
        updateState { it.copy(error = message, loading = false) }
    }

    /**
     * Also turns loading off, so clearing an error ends any loading indicator as well.
     */
    internal fun clearErrorMessage() {
        updateState { it.copy(error = null, loading = false) }
    }

    private fun showSnackBar(message: String, duration: SnackbarDuration = SnackbarDuration.Short) {
        updateState { showSnackBarState(message, duration, it) }
    }

    /**
     * Only the selection id changes; activeOrder keeps its value until setActiveOrder or another
     * handler replaces it.
     */
    private fun selectCustomer(customerId: String) {
        updateState { selectCustomerState(customerId, it) }
    }

    /**
     * A new flow resets the category path, because the old path belongs to the previous flow.
     */
    private fun setSelectedFlow(flow: FacetFlowDomain?) {
        analyticsTracker.track(AnalyticsEvent.CatalogFiltered("category"))
        updateState { setSelectedFlowState(flow, it).copy(categoryPath = emptyList()) }
    }

    private fun setCategoryPath(path: List<FacetFlowCategoryDomain>) {
        analyticsTracker.track(AnalyticsEvent.CatalogFiltered("category"))
        updateState { setCategoryPathState(path, it) }
    }

    /**
     * Sets the order and the selection id from the same order, so activeCustomerId and activeOrder
     * point at one order afterwards.
     */
    private fun setActiveOrder(order: OrderDomain) {
        updateState {
            it.copy(
                activeOrder = order,
                activeCustomerId = order.customerId,
            )
        }
    }

    private fun updatePriceTier(priceTier: PriceTier) {
        // The method returns when there is no selected order or when the tier is unchanged, so a
        // tap on the current tier logs no analytics event and writes nothing.
        val activeCustomerId = state.value.activeCustomerId ?: return
        val currentOrder = state.value.currentCatalogOrder() ?: return
        if (currentOrder.priceTier == priceTier) return
        analyticsTracker.track(AnalyticsEvent.PricingTierSwitched(currentOrder.priceTier.name, priceTier.name))

        // Only priceTier and updatedAt change; the order's lines are carried over as they are.
        val updatedOrder = currentOrder.copy(
            priceTier = priceTier,
            updatedAt = OraClock.now(),
        )
        // The new tier shows in activeOrder and in both lists before the save runs, and the
        // snackbar event replaces any event still pending.
        updateState {
            updatePriceTierState(updatedOrder, activeCustomerId, it)
                .copy(event = CatalogEvent.ShowSnackbar("Price tier updated to ${priceTier.name}."))
        }

        // Save locally as unsynced, then ask the background sync to push it.
        screenModelScope.launch {
            // A failed save only reports an error. The new tier stays in state and no push is
            // requested.
            when (val result = orderLocal.insertOrderUnsynced(updatedOrder)) {
                is DataResult.Success -> backgroundSyncManager.requestPushNow("order price tier changed")
                is DataResult.Error -> handleError("Failed to update price tier:${result.message}")
            }
        }
    }

    /**
     * The order is read from local storage rather than from state, and a lookup error is treated
     * the same as a missing order.
     */
    private fun setOrderCustomer(orderId: String, customer: CustomerDomain?) {
        screenModelScope.launch {
            val order = when (val r = orderLocal.getOrderById(orderId)) {
                is DataResult.Success -> r.data
                else -> null
            } ?: return@launch updateState {
                copy(event = CatalogEvent.ShowSnackbar("Couldn't find that order"))
            }

            // Nothing is written when the link is unchanged, which includes removing a customer
            // from an order that has none.
            if (order.linkedCustomerId == customer?.customerId) return@launch

            // No customer name -> fall back to the next default customer name.
            val name = customer?.fullName ?: nextDefaultCustomerName(
                orderLocal.getTodaysOrderCustomerNamesForUser(order.businessId, order.userId)
            )
            val updated = order.copy(
                customerName = name,
                linkedCustomerId = customer?.customerId,
                updatedAt = OraClock.now(),
            )

            when (val result = orderLocal.insertOrderUnsynced(updated)) {
                is DataResult.Success -> {
                    // Swap the fresh order into the state right away.
                    updateState { withCustomerState(updated, this) }
                    // The push is requested right after the local save. The lists are then
                    // reloaded for this order's business and user before the confirmation snackbar
                    // is set.
                    backgroundSyncManager.requestPushNow("order customer changed")
                    fetchOrdersForUser(order.businessId, order.userId)
                    updateState {
                        copy(
                            event = CatalogEvent.ShowSnackbar(
                                if (customer != null) "Order is now for ${customer.fullName}"
                                else "Customer removed from this order"
                            )
                        )
                    }
                }
                is DataResult.Error -> updateState {
                    copy(event = CatalogEvent.ShowSnackbar("Couldn't change the customer. ${friendlyErrorMessage(result.message)}"))
                }
            }
        }
    }

    /**
     * Copies only the customer fields and the timestamp onto a matching order, so items and
     * payments already in state are kept rather than replaced by the stored copy.
     */
    private fun withCustomer(o: OrderDomain, updated: OrderDomain): OrderDomain =
        if (o.orderId == updated.orderId) o.copy(
            customerName = updated.customerName,
            linkedCustomerId = updated.linkedCustomerId,
            updatedAt = updated.updatedAt,
        ) else o

    /**
     * A list that is null stays null; only lists that exist are mapped, and only the entry with
     * the same orderId changes.
     */
    private fun withCustomerState(updated: OrderDomain, s: CatalogUiState): CatalogUiState = s.copy(
        activeOrder = withCustomer(s.activeOrder, updated),
        userOrdersList = s.userOrdersList?.map { withCustomer(it, updated) },
        ordersList = s.ordersList?.map { withCustomer(it, updated) },
    )

    private fun toggleShowOrderDialog(show: Boolean) {
        updateState { copy(showOrderDialog = show) }
    }

    /**
     * Observes the selling units defined for [businessId] and seeds
     * [CatalogUiState.sellingUnitsByProduct]. Re-calling with the same business while the
     * collection is still active is a no-op.
     */
    private fun observeSellingUnits(businessId: String) {
        // A finished or cancelled job counts as inactive, so a call for the same business restarts
        // collection after the old collector has stopped.
        val isActive = sellingUnitsJob?.isActive == true
        if (isActive && sellingUnitsBusinessId == businessId) return
        // The old collector is cancelled before a new one is launched, so only one selling-units
        // job is kept, the one for the latest business.
        sellingUnitsJob?.cancel()
        sellingUnitsBusinessId = businessId
        sellingUnitsJob = screenModelScope.launch {
            sellingUnitLocal.observeByBusiness(businessId).collect(SellingUnitsCollector(this@CatalogScreenModel))
        }
    }

    /**
     * Applies a selling-unit quantity change to the cart of the order tied to
     * [CatalogUiState.activeCustomerId].
     *
     * Note: the cart is resolved from [CatalogUiState.activeOrder] or
     * [CatalogUiState.userOrdersList]; when neither contains the id this is a no-op.
     *
     * Optimistic: the converted cart and the available stock update immediately, the order is
     * saved in the background.
     */
    private fun updateSellingUnit(
        product: ProductDomain,
        sellingUnit: ProductSellingUnitDomain,
        count: Double, // selling-unit count; clamped to >= 0 below
    ) {
        val customerId = state.value.activeCustomerId ?: return
        val currentCart =
            (
                state.value.activeOrder.takeIf { it.orderId == customerId }
                    ?: state.value.userOrdersList?.find { it.orderId == customerId }
                    ?: return
            )
        // The unit's base-unit quantity is stored under this key in customerOrderQuantities for
        // the selected order.
        val cartKey = sellingUnitCartKey(product.id, sellingUnit.unit)
        // Convert the selling-unit count to base inventory units (e.g. 5 boxes of 5 → 25 pcs).
        val baseQty = Quantity.round(count.coerceAtLeast(0.0) * sellingUnit.factor)
        // Quantity already on the order for this unit line (rows without a variant only).
        val oldUnitQty = currentCart.items
            .filter { it.productItemId == product.id && it.variantId == null && it.soldUnit == sellingUnit.unit }
            .sumOf { it.quantity }

        // delta is what stock must give up, in base units. For example, 5 boxes of factor 5 make
        // 25, and with 10 already on the order, delta is 15. A lower count gives a negative delta,
        // which adds stock back.
        val delta = Quantity.round(baseQty - oldUnitQty)
        // Availability is tracked per product id and shared by every unit of the product; when
        // nothing is tracked yet, the product's currentStock is used.
        val available = state.value.productItemQuantities[product.id] ?: product.currentStock
        val newAvailable = Quantity.round(available - delta)
        if (newAvailable < 0.0) return // can't put more of this product on the order than is available

        // Rebuild the order's lines for this selling unit.
        val mut = currentCart.items.reconcileSellingUnitQuantity(
            product, sellingUnit, count.coerceAtLeast(0.0), currentCart.orderId,
        )
        val updated = currentCart.copy(items = mut.items, updatedAt = OraClock.now())
        Logger.log(
            "CatalogScreenModel: selling unit mutation orderId=${currentCart.orderId} productId=${product.id} " +
                "unit=${sellingUnit.unit} count=$count baseQty=$baseQty resultingItems=${updated.items.size}", "CatalogScreenModel"
        )
        // State changes before the save finishes, and the in-memory cart keeps the change even if
        // the save fails. The unit's quantity in base units is kept under the unit's cart key, as
        // the order lines hold it.
        updateState {
            updateSellingUnitState(updated, product, newAvailable, customerId, cartKey, baseQty, it)
        }
        // The save is not awaited, so the UI never blocks on storage. The order and its lines are
        // written before the sync push is requested.
        screenModelScope.launch {
            applySellingUnitUpdate(mut, this@CatalogScreenModel, updated)
        }
    }

    private fun observeOrders(businessId: String, userId: String) {
        // This runs on every call, even when the orders observer is kept, so selling units always
        // follow the business passed in.
        observeSellingUnits(businessId)
        // Keep the running observer when it already watches the same business and user
        if (observeOrdersJob?.isActive == true &&
            observedOrdersBusinessId == businessId &&
            observedOrdersUserId == userId
        ) {
            return
        }

        // Orders are reset here so orders from the previous business never show under the new one.
        observeOrdersJob?.cancel()
        // Both ids are recorded before launching, so a later call can tell whether this observer
        // already matches its business and user.
        observedOrdersBusinessId = businessId
        observedOrdersUserId = userId
        // With the lists null and loading on, the orders count as not yet loaded until the first
        // emission arrives.
        updateState {
            it.copy(
                loading = true,
                error = null,
                userOrdersList = null,
                ordersList = null,
            )
        }
        observeOrdersJob = screenModelScope.launch {
            try {
                // Each emission is the whole hydrated order list of the business.
                val collector = OrdersCollector(this@CatalogScreenModel, userId)
                // Each order's lines get ids and the order's orderId and businessId before the
                // collector sees them. loading is cleared after every emission, so the first one
                // ends the spinner.
                catalogOrdersObserver.observe(businessId).collect { orders ->
                    collector.emit(orders.map(::normalizeOrderItems))
                    updateState { observeOrdersState(it) }
                }
            } catch (e: CancellationException) {
                // Cancellation from a restart or from disposal is rethrown, so it is not reported
                // as a load error.
                throw e
            } catch (e: Exception) {
                handleError("Failed to load orders:${e.message}", "observeOrders")
                // A failed observer still marks the order state as resolved, so fetchOrdersForUser
                // stops treating later loads as the first one.
                updateState { it.copy(isOrderStateResolved = true) }
            }
        }
    }

    private fun fetchOrdersForUser(businessId: String, userId: String) {
        val currentState = state.value
        // Read before launching, so the first-load flag reflects the state at the moment of the
        // call, not when the coroutine runs.
        val firstLoad=!currentState.isOrderStateResolved

        screenModelScope.launch {
            loadOrdersForUser(firstLoad, userId)
        }
    }

    /**
     * Each item is added on top of what the selected order already holds for the same product and
     * unit. It is routed by whether its soldUnit names a selling unit known for the product.
     */
    private fun addItems(items: List<UsualCartItem>) {
        items.forEach { item ->
            val product = item.product
            // A missing soldUnit, or one not found in sellingUnitsByProduct, gives null, and the
            // item falls back to a plain product line counted by quantity.
            val sellingUnit = item.soldUnit?.let { unit ->
                state.value.sellingUnitsByProduct[product.id]?.find { it.unit == unit }
            }
            // Base quantity already on the order for the matching lines; with no selling unit, it
            // sums the lines whose soldUnit is null.
            val currentCount = state.value.currentCatalogOrder()?.items
                ?.filter {
                    it.productItemId == product.id &&
                             it.variantId == null &&
                             it.soldUnit == sellingUnit?.unit
                }
                ?.sumOf { it.quantity }
                ?: 0.0
            if (sellingUnit == null) {
                // For example, 2 already on the order plus a quantity of 3 asks updateProduct for
                // a total of 5.
                updateProduct(product, Quantity.round(currentCount + item.quantity))
            } else {
                // Lines hold base units, so the sum is turned back into a unit count before
                // adding. For example, 10 base units at factor 5 are 2 units, and adding count 3
                // gives 5.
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
            // The flag is set inside the coroutine and cleared in finally, so it turns off again
            // whether the save succeeds, fails or throws.
            updateState { it.copy(orderCreationInProgress = true) }
            try {
                // Only a blank name is replaced: this user's customer names from today are passed
                // to nextDefaultCustomerName.
                val orderWithCustomerName = if (order.customerName.isNullOrBlank()) {
                    val todaysNames = orderLocal.getTodaysOrderCustomerNamesForUser(
                        businessId = businessId,
                        userId = order.userId
                    )
                    order.copy(customerName = nextDefaultCustomerName(todaysNames))
                } else {
                    order
                }
                // Normalizing before the save gives every initial line an id and ties it to this
                // order and its business.
                val normalizedOrder = normalizeOrderItems(orderWithCustomerName)
                when (val result = orderLocal.insertOrderUnsynced(normalizedOrder)) {
                    is DataResult.Success -> {
                        analyticsTracker.track(AnalyticsEvent.CheckoutStarted(itemCount = normalizedOrder.items.size, tier = normalizedOrder.priceTier.name))
                        updateState {
                            // The new order becomes the selection. activeOrder is swapped in only
                            // when there are initial items, so addItems can find the new order
                            // before the refreshed user list arrives.
                            it.copy(
                                activeCustomerId = normalizedOrder.orderId,
                                activeOrder = if (initialItems.isEmpty()) it.activeOrder else normalizedOrder,
                                orderItemsList = flowOf(normalizedOrder.items)
                            )
                        }
                        if (initialItems.isNotEmpty()) addItems(initialItems)
                        fetchOrdersForUser(businessId, order.userId)
                        backgroundSyncManager.requestPushNow("order created")
                    }

                    is DataResult.Error -> handleError(result.message)
                }
            } catch (e: Exception) {
                // A thrown exception is reported with the createOrder source label; a failed save
                // goes through handleError without one.
                handleError(e.message, "createOrder")
            } finally {
                updateState { it.copy(orderCreationInProgress = false) }
            }
        }
    }

    private fun updateProduct(
        item: ProductDomain,
        quantity: Double,
        lineTotal: Double? = null
    ) {
        // quantity is the new total for the product's plain lines, not an amount to add; the
        // difference from what is already on the order is worked out below.
        val customerId = state.value.activeCustomerId ?: return
        val currentOrder = state.value.activeOrder.takeIf { it.orderId == customerId }
            ?: state.value.userOrdersList?.firstOrNull { it.orderId == customerId } ?: return
        // price is used only in the log line further down; reconcileProductQuantity receives the
        // tier itself.
        val price = resolvePriceForTier(item, null, currentOrder.priceTier)
        Logger.log(
            "CatalogScreenModel: updateProduct orderId=${currentOrder.orderId} item=${item.name} qty=$quantity currentItems=${currentOrder.items.size}",
            "CatalogScreenModel"
        )

        // Only lines with no variant and no selling unit count, so unit and variant lines of the
        // same product don't affect this diff.
        val currentOrderQty = currentOrder.items
            .filter { it.productItemId == item.id && it.variantId == null && it.soldUnit == null }
            .sumOf { it.quantity }
        
        val diff = com.garmenix.project.domain.utils.Quantity.round(quantity - currentOrderQty)

        val currentAvailable = state.value.productItemQuantities[item.id] ?: item.currentStock
        // Services skip the stock math and keep their current availability.
        val optimisticStockAfterTap = if (item.isService) currentAvailable else com.garmenix.project.domain.utils.Quantity.round(currentAvailable - diff)

        // Only increases can be refused. With 2 on the order, 2 left and a request for 5, diff is
        // 3 and stock would be -1, so the snackbar says 2 are left and nothing changes. A lower or
        // equal quantity passes this check.
        if (!item.isService && diff > 0 && optimisticStockAfterTap < 0.0) {
            showSnackBar(
                "Only ${
                    currentAvailable.coerceAtLeast(0.0).formatQuantity()
                } ${item.name} left in stock. Restock it in Inventory to sell more."
            )
            return
        }

        Logger.log(
            "CatalogScreenModel: updateProduct pricing item=${item.name} qty=$quantity selling=${item.sellingPrice} buying=${item.buyingPrice} resolvedPrice=$price",
            "CatalogScreenModel"
        )

        // lineTotal is passed through as given; it is null when the call comes from
        // updateOrderItems or addItems.
        val mutation = currentOrder.items.reconcileProductQuantity(
            item,
            quantity,
            currentOrder.priceTier,
            currentOrder.orderId,
            lineTotal
        )
        val newItems = mutation.items
        val optimisticOrder = currentOrder.copy(
            items = newItems,
            updatedAt = OraClock.now()
        )
        Logger.log(
            "CatalogScreenModel: product mutation orderId=${currentOrder.orderId} productId=${item.id} service=${item.isService} requestedQty=$quantity resultingItems=${newItems.size}",
            "CatalogScreenModel"
        )

        // Read before updateState, so the reducer builds the new map from this snapshot rather
        // than from the state it receives.
        val currentQuantities = state.value.customerOrderQuantities

        updateState {
            updatedProductState(
                optimisticOrder, item.isService, optimisticStockAfterTap, currentQuantities,
                item, customerId, quantity, it,
            )
        }

        // The state is already updated before these writes run.
        screenModelScope.launch {
            persistUpdatedProduct(mutation, optimisticOrder)
        }
    }

    /**
     * The same path as UpdateProduct, without a line total.
     */
    private fun updateOrderItems(product: ProductDomain, quantity: Double) = updateProduct(product, quantity)

    private fun removeOrderItem(item: OrderItemDomain) {
        val customerId = state.value.activeCustomerId ?: return
        // currentCatalogOrder picks the order, and the tapped line must belong to it; otherwise
        // the tap is ignored.
        val currentOrder = state.value.currentCatalogOrder() ?: return
        if (currentOrder.orderId != item.orderId) return
        if (item.isProcessed) {
            showSnackBar("${item.name} is already saved on this order and can't be removed here.")
            return
        }
        // Tapping a top-level line removes every top-level line with the same product, variant and
        // discount bucket, plus the lines attached to them. Tapping an attached line leaves
        // parentIds empty, so only that line is removed.
        val parentIds = currentOrder.items
            .filter {
                item.attachedToItemId == null &&
                    it.attachedToItemId == null &&
                    it.productItemId == item.productItemId &&
                    it.variantId == item.variantId &&
                    it.discountBucketId == item.discountBucketId
            }
            .map { it.id }
            .toSet()
        val idsToRemove = if (parentIds.isNotEmpty()) {
            parentIds + currentOrder.items.filter { it.attachedToItemId in parentIds }.map { it.id }
        } else {
            setOf(item.id)
        }
        // Only top-level lines with a product id give stock back; attached lines, and services
        // (below), are left out of the amount.
        val removedProductItems = currentOrder.items.filter {
            it.id in idsToRemove && it.attachedToItemId == null && it.productItemId.isNotBlank()
        }
        // All removed quantities are summed into one figure and credited to the tapped line's
        // stock key; for example, two removed lines of 2 and 3 return 5.
        val qtyToRestoreByProduct = removedProductItems
            .filterNot { it.productItemId in state.value.serviceProductIds }
            .sumOf { it.quantity }

        val quantityKey = item.cartQuantityKey()
        val stockKey = item.stockQuantityKey()
        // Null when this key isn't tracked yet; the reducer then leaves availability unchanged.
        val currentAvailable = state.value.productItemQuantities[stockKey]
        val currentQuantities = state.value.customerOrderQuantities
        val optimisticOrder = currentOrder.copy(
            items = currentOrder.items.filterNot { it.id in idsToRemove },
            updatedAt = OraClock.now()
        )

        updateState {
            removeOrderItemState(
                optimisticOrder, quantityKey, currentQuantities, qtyToRestoreByProduct,
                stockKey, currentAvailable, customerId, it,
            )
        }

        // State already shows the removal; the removed ids and the trimmed order go to storage
        // afterwards, and nothing waits for that write.
        screenModelScope.launch {
            persistRemovedOrderItem(idsToRemove, optimisticOrder)
        }
    }

    private fun updateVariantProduct(
        parent: ProductDomain,
        variant: ProductVariantDomain,
        quantity: Double
    ) {
        val customerId = state.value.activeCustomerId ?: return
        val currentOrder = state.value.activeOrder.takeIf { it.orderId == customerId }
            ?: state.value.userOrdersList?.firstOrNull { it.orderId == customerId } ?: return
        val orderId = currentOrder.orderId
        // The variant's key holds both its cart quantity and the variant's own availability in the
        // state maps.
        val variantKey = variantCartKey(parent.id, variant.id)
        val selectedSellingPrice = resolvePriceForTier(parent, variant, currentOrder.priceTier)
        val buyingPrice = variant.buyingPrice ?: parent.buyingPrice
        // Used only in the out-of-stock message; when the variant has no attribute values, the
        // label falls back to the sku and then to the id.
        val variantLabel = "${parent.name} (${variant.attributes.values.joinToString(" / ").ifBlank { variant.sku ?: variant.id }})"
        Logger.log(
            "CatalogScreenModel: updateVariantProduct pricing parent=${parent.name} variant=${variant.id} qty=$quantity tier=${currentOrder.priceTier} selling=${variant.sellingPrice ?: parent.sellingPrice} buying=$buyingPrice resolvedPrice=$selectedSellingPrice",
            "CatalogScreenModel"
        )

        // The reconciled lines are built before the stock check, but they are used only if the
        // check passes.
        val mutation = currentOrder.items.reconcileVariantQuantity(
            parent,
            variant,
            quantity,
            currentOrder.priceTier,
            currentOrder.orderId
        )
        val newItems = mutation.items
        val optimisticOrder = currentOrder.copy(
            items = newItems,
            updatedAt = OraClock.now()
        )
        Logger.log(
            "CatalogScreenModel: variant mutation orderId=$orderId parentId=${parent.id} variantId=${variant.id} requestedQty=$quantity resultingItems=${newItems.size}",
            "CatalogScreenModel"
        )

        // Counts every line of this parent and variant, whatever its other fields.
        val currentVarQty = currentOrder.items
            .filter { it.productItemId == parent.id && it.variantId == variant.id }
            .sumOf { it.quantity }
            
        val diff = com.garmenix.project.domain.utils.Quantity.round(quantity - currentVarQty)

        val currentVarAvailable = state.value.productItemQuantities[variantKey] ?: variant.currentStock
        // Stock drops on both the variant and the parent by the same diff; for example, variant
        // stock 4, parent stock 10 and diff 3 become 1 and 7.
        val newVarQuantity = com.garmenix.project.domain.utils.Quantity.round(currentVarAvailable - diff)
        
        val currentParentAvailable = state.value.productItemQuantities[parent.id] ?: parent.currentStock
        val newParentAvailable = com.garmenix.project.domain.utils.Quantity.round(currentParentAvailable - diff)

        // Only the variant's stock decides whether the change is allowed; the parent's new value
        // is clamped at 0 in the reducer rather than blocking the change.
        if (diff > 0 && newVarQuantity < 0.0) {
            showSnackBar(
                "Only ${
                    currentVarAvailable.coerceAtLeast(0.0).formatQuantity()
                } $variantLabel left in stock. Restock it in Inventory to sell more."
            )
            return
        }
        
        val currentQuantities = state.value.customerOrderQuantities

        updateState {
            updatedVariantProductState(
                optimisticOrder, newVarQuantity, currentQuantities, variantKey, parent,
                newParentAvailable, customerId, quantity, it,
            )
        }

        screenModelScope.launch {
            applyVariantProductUpdate(mutation, this@CatalogScreenModel, optimisticOrder)
        }
    }

    // Applies the selected checkout discounts to the active customer's order,
    // updates the screen state and saves the changed order locally.
    private fun applyCheckoutDiscounts(selections: List<CheckoutDiscountSelection>) {
        val activeCustomerId = state.value.activeCustomerId ?: return

        // Prefer the active order, otherwise look the order up in the user's order list
        val currentOrder = state.value.activeOrder.takeIf { it.orderId == activeCustomerId }
            ?: state.value.userOrdersList?.firstOrNull { it.orderId == activeCustomerId }
            ?: return

        // Empty selections still rewrite the order and its stored lines, but they log no analytics
        // event.
        if (selections.isNotEmpty()) {
            analyticsTracker.track(AnalyticsEvent.DiscountApplied("checkout", "order"))
        }

        // One timestamp serves both the discounted lines and the order's updatedAt.
        val now = OraClock.now()
        Logger.log(
            "CatalogScreenModel: discount mutation orderId=${currentOrder.orderId} selections=${
                selections.joinToString { it.toString() }
            }",
            "CatalogScreenModel"
        )
        val updatedItems = currentOrder.items.applyCheckoutDiscountSelections(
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
        val attachedTargets = updatedItems.count { child ->
            child.attachedToItemId != null && updatedItems.none { parent -> parent.id == child.attachedToItemId }
        }
        Logger.log(
            "CatalogScreenModel: applyCheckoutDiscounts result orderId=${currentOrder.orderId} items=${updatedItems.size} services=$services attachedTargets=$attachedTargets",
            "CatalogScreenModel"
        )

        // activeOrder is swapped only when it is the selected order; userOrdersList swaps the
        // matching entry and stays null when it is null.
        updateState {
            copy(
                activeOrder = if (activeOrder.orderId == activeCustomerId) updatedOrder else activeOrder,
                userOrdersList = userOrdersList?.map { if (it.orderId == activeCustomerId) updatedOrder else it },
            )
        }

        // Replace the stored items of the order and request a sync
        screenModelScope.launch {
            // Deleting all stored lines first means lines dropped or replaced by
            // applyCheckoutDiscountSelections don't remain in storage after the reinsert.
            orderLocal.deleteOrderItemsByOrderId(updatedOrder.orderId)
            orderLocal.insertOrderUnsynced(updatedOrder)
            updatedOrder.items.forEach { orderItem ->
                orderLocal.insertOrderItem(orderItem, false)
            }
            backgroundSyncManager.requestPushNow("order discount applied")
        }
    }

    // Removes the unsaved, unpaid lines from the order; paid lines, lines kept on clear
    // and anything attached to them stay.
    private fun clearOrderItems(order: OrderDomain, paidItemIds: Set<String>) {
        val keptIds = paidItemIds + order.keptOnClearItemIds()
        // A line attached to a kept line stays too. For example, with paid A, new B, C attached to
        // A and D attached to B, B and D are removed while A and C stay.
        val removed = order.items.filterNot { it.id in keptIds || it.attachedToItemId in keptIds }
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
        // Returned quantity is summed per stock key, so two cleared lines of the same product give
        // back one total.
        val returnedStock = returnedLines
            .groupBy { it.stockQuantityKey() }
            .mapValues { (_, items) -> items.sumOf { it.quantity } }
        // These cart keys are set to 0 for this order in customerOrderQuantities.
        val clearedCartKeys = returnedLines.map { it.cartQuantityKey() }.toSet()
        updateState {
            withClearedOrderItems(order, updatedOrder, clearedCartKeys, returnedStock)
        }
        screenModelScope.launch {
            // The mutating flag covers only the storage writes; the push request and the snackbar
            // come after it is cleared.
            setMutating(true)
            removedIds.forEach { orderLocal.deleteOrderItem(it) }
            orderLocal.insertOrderUnsynced(updatedOrder)
            updatedOrder.items.forEach { orderLocal.insertOrderItem(it, false) }
            setMutating(false)
            backgroundSyncManager.requestPushNow("order items cleared")
            // kept counts only top-level lines left on the order, so attached lines don't change
            // the message.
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
            markOrdersCompleted(orderIds, businessId)
        }
    }

    /**
     * Also callable directly, not only through onAction. On failure the previous count stays in
     * state and the error is reported.
     */
    fun refreshTodaysSalesCount(businessId: String) {
        screenModelScope.launch {
            try {
                val count = orderLocal.getCompletedOrderCountToday(businessId)
                updateState { copy(todaysCompletedSalesCount = count.toInt()) }
            } catch (e: Exception) {
                handleError("Failed to refresh today's sales count: ${e.message}", "refreshTodaysSalesCount")
            }
        }
    }

    // Asks about exchange credit first; deletes right away when there is nothing to ask.
    private fun requestDelete(orderId: String, businessId: String) {
        screenModelScope.launch {
            val prompt = exchangeCreditKeeper.promptBeforeDelete(orderId, businessId)
            if (prompt != null) {
                // The deletion now waits for KeepExchangeCreditAndDelete, or for
                // DismissExchangeCreditPrompt, which drops the prompt and leaves the order.
                updateState { copy(exchangeCreditPrompt = prompt) }
            } else {
                deleteOrder(orderId)
            }
        }
    }

    private fun keepExchangeCreditAndDelete(customerName: String?, customerPhone: String?) {
        // The prompt must still be in state; its orderId decides which order is deleted once the
        // credit is kept.
        val prompt = state.value.exchangeCreditPrompt ?: return
        // Ignore a repeated request while the credit is already being kept.
        if (state.value.isKeepingExchangeCredit) return
        screenModelScope.launch {
            updateState { it.copy(isKeepingExchangeCredit = true) }
            when (val result = exchangeCreditKeeper.keep(
                prompt = prompt,
                customerName = customerName,
                customerPhone = customerPhone,
                userId = state.value.activeUserId
            )) {
                is DataResult.Success -> {
                    updateState { it.copy(exchangeCreditPrompt = null, isKeepingExchangeCredit = false) }
                    // The order is deleted only after the credit was kept, and the kept-credit
                    // text replaces the plain confirmation.
                    deleteOrder(prompt.orderId, keptCredit = exchangeCreditKeptMessage(prompt, customerName))
                }
                is DataResult.Error -> {
                    // On failure the prompt stays in state, so the user can try again or dismiss
                    // it.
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
                // The order is looked up in state first. When it is not there, the inventory
                // restore and the stock updates are skipped, but the soft delete still runs.
                val deletedOrder = state.value.userOrdersList?.firstOrNull { it.orderId == orderId }
                    ?: state.value.ordersList?.firstOrNull { it.orderId == orderId }
                if (deletedOrder != null) {
                    catalogInventoryRestorer.restoreDeletedOrderInventory(deletedOrder)
                    // When every item is processed, the BOM materials of the items are restored as well.
                    if (!deletedOrder.items.isNullOrEmpty() && deletedOrder.items.all { it.isProcessed }) {
                        checkoutInventoryUseCase.restoreBOMForOrderItems(deletedOrder)
                    }
                }
                // Each line's quantity goes back to the stock in state under its productItemId;
                // with 3 available and a line of 2, the value becomes 5, and an untracked id
                // starts from 0.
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
                    // If the deleted order was selected, the selection moves to the first
                    // remaining ACTIVE order of the active user, or to null when none is left.
                    val resolvedActiveCustomerId = if (current.activeCustomerId == orderId) {
                        resolveActiveCustomerId(updatedUserOrders ?: emptyList(), current.activeUserId, null)
                    } else {
                        current.activeCustomerId
                    }
                    // activeOrder becomes a default OrderDomain() when the deleted order was shown
                    // and no remaining order matches the new selection.
                    val fallbackActiveOrder = if (current.activeOrder.orderId == orderId) {
                        updatedUserOrders?.firstOrNull { it.orderId == resolvedActiveCustomerId } ?: OrderDomain()
                    } else {
                        current.activeOrder
                    }
                    // The order's cart quantities are dropped together with the order.
                    current.copy(
                        activeCustomerId = resolvedActiveCustomerId,
                        activeOrder = fallbackActiveOrder,
                        userOrdersList = updatedUserOrders,
                        ordersList = current.ordersList?.filterNot { it.orderId == orderId },
                        customerOrderQuantities = current.customerOrderQuantities - orderId
                    )
                }
                // State is updated before the soft delete, and the deletion time is passed as a
                // string.
                orderLocal.softDeleteOrder(orderId, OraClock.now().toString())
                backgroundSyncManager.requestPushNow("order deleted")
                // Show the kept-credit message if there is one, otherwise a plain confirmation.
                showSnackBar(keptCredit ?: "Order deleted")
            } catch (e: Exception) {
                handleError("Failed to delete order: ${e.message}", "deleteOrder")
            } finally {
                // Runs on success and on failure, so the mutating flag always ends.
                setMutating(false)
            }
        }
    }

    /**
     * Runs without the mutating flag and drops the result; callers that need either use
     * updateOrderWithPaymentsSync.
     */
    private fun updateOrderWithPayments(order: OrderDomain) {
        screenModelScope.launch { updateOrderWithPaymentsSync(order, false) }
    }

    private fun saveOrderServices(
        order: OrderDomain,
        removedItemIds: Set<String>,
        successMessage: String
    ) {
        screenModelScope.launch {
            setMutating(true)
            // Persisting runs outside cancellation so a closed screen can't leave a half-saved order.
            val result = try {
                // removedItemIds are passed on to the checkout save so those lines are dropped in
                // the same save.
                withContext(NonCancellable) { persistCheckoutOrder(order, removedItemIds) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Failed to save the order")
            } finally {
                setMutating(false)
            }
            // Every kind of failure, whether thrown or returned, shows the same retry text here.
            when (result) {
                is DataResult.Success -> showSnackBar(successMessage)
                is DataResult.Error -> showSnackBar("Couldn't save services. Try again.")
            }
        }
    }

    /**
     * Suspends until the save is done and returns its result; NonCancellable lets the save finish
     * even if the caller's coroutine is cancelled midway.
     */
    internal suspend fun updateOrderWithPaymentsSync(
        order: OrderDomain,
        showLoading: Boolean = true
    ): DataResult<Boolean> {
        // showLoading only controls the mutating flag; errors are reported either way.
        if (showLoading) {
            setMutating(true)
        }
        return try {
            withContext(NonCancellable) { persistCheckoutOrder(order) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.log(
                "CatalogScreenModel: order persistence exception orderId=${order.orderId} error=${e.message}",
                "CatalogScreenModel"
            )
            // A thrown exception sets error through handleError and is also returned as a
            // DataResult.Error.
            handleError(e.message)
            DataResult.Error(e.message ?: "Failed to save the order")
        } finally {
            if (showLoading) {
                setMutating(false)
            }
        }
    }

    /** Spends each store-credit entry of the order; returns a user-facing problem, or null when all were spent. */
    private suspend fun storeCreditSpendProblem(order: OrderDomain): String? {
        // Entries are spent one at a time, and the first one that doesn't come back as Spent ends
        // the loop; entries spent before it are not undone here.
        val spendList = storeCreditSpendEntries(order, OraClock.now())
        for (entry in spendList) {
            when (val result = storeCreditRepository.spend(entry)) {
                is StoreCreditSpendResult.Spent -> Unit
                is StoreCreditSpendResult.AlreadyUsed -> {
                    // The remaining balance is appended only when the result carries one, and it
                    // is shown as a non-negative amount.
                    val balance = result.balance?.let {
                        " It has ${toKsh(it.coerceAtLeast(0.0))} left."
                    }.orEmpty()
                    return "This store credit was just used on another till.$balance" +
                        " Remove the store credit payment and take the rest in cash or M-Pesa."
                }

                StoreCreditSpendResult.Offline ->
                    return "Store credit needs internet to finish the sale. Connect and try again, or remove the store credit payment."

                is StoreCreditSpendResult.Failed ->
                    return "Couldn't use the store credit. Try again."
            }
        }
        // Reached when there are no entries or every entry was spent.
        return null
    }

    internal suspend fun persistCheckoutOrder(
        order: OrderDomain,
        removedItemIds: Set<String> = emptySet()
    ): DataResult<Boolean> {
        // Payments are normalized first, then items, so both carry this order's ids before
        // anything is saved.
        val normalizedOrder = normalizeOrderItems(normalizeOrderPayments(order))
        Logger.log(
            "CatalogScreenModel: order persistence start orderId=${normalizedOrder.orderId} status=${normalizedOrder.status} " +
                "items=${normalizedOrder.items.size} services=${normalizedOrder.items.count { it.attachedToItemId != null }} " +
                "discounted=${normalizedOrder.items.count { it.discountBucketId != null }} payments=${normalizedOrder.payment.filterNotNull().size} " +
                "total=${normalizedOrder.totalAmount}",
            "CatalogScreenModel"
        )
        // Store credit is spent before the local save, and only for COMPLETED orders; a problem
        // puts its text into error and the order is not saved.
        if (normalizedOrder.status == OrderStatus.COMPLETED) {
            storeCreditSpendProblem(normalizedOrder)?.let { problem ->
                updateState { it.withCheckoutError(problem) }
                return DataResult.Error(problem)
            }
        }
        val saveResult = checkoutLocal.saveOrderWithItemsAndPayments(
            order = normalizedOrder,
            removedItemIds = removedItemIds
        )

        return when (saveResult) {
            is DataResult.Success -> {
                // The push is requested only after the local save succeeds; every copy of the
                // order in state is then replaced with the normalized one.
                backgroundSyncManager.requestPushNow("order checkout")
                Logger.log(
                    "CatalogScreenModel: order persistence success orderId=${normalizedOrder.orderId}; sync requested",
                    "CatalogScreenModel"
                )
                updateState { it.withPersistedOrder(normalizedOrder) }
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
        // Starts from the quantities already kept for this order id; products not seen before
        // start at 0.
        val existingOrderQuantities = state.value.customerOrderQuantities[customerId] ?: emptyMap()
        val quantitiesMap = productItems.associate { it.id to (existingOrderQuantities[it.id] ?: 0.0) }.toMutableMap()
        // The order is searched in userOrdersList first, then in ordersList.
        val activeUserOrder = state.value.userOrdersList.orEmpty().firstOrNull { it.orderId == customerId }
            ?: state.value.ordersList?.firstOrNull { it.orderId == customerId }
        // For example, two lines of 2 and 3 under one key give 5, whatever was stored for that key
        // before.
        activeUserOrder?.items?.forEach { quantitiesMap[it.cartQuantityKey()] = 0.0 }
        activeUserOrder?.items?.forEach { item ->
            val key = item.cartQuantityKey()
            // Lines of the active order are keyed by cartQuantityKey and summed, replacing any
            // quantity already kept for that key.
            quantitiesMap[key] = (quantitiesMap[key] ?: 0.0) + item.quantity
        }
        // Availability starts from each product's currentStock and is then lowered by what open
        // orders hold.
        val availableStockMap = productItems.associate { it.id to it.currentStock }.toMutableMap()
        val serviceIds = productItems.filter { it.isService }.map { it.id }.toSet()

        // Every order is counted once, because ordersList entries already in userOrdersList are
        // skipped. The order being initialized is among them, so its own lines also lower the
        // figures.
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
                        // Processed lines reserve only what is not yet processed; quantity 5 with
                        // 3 processed holds back 2.
                        Quantity.round(item.quantity - item.processedQuantity).coerceAtLeast(0.0)
                    } else {
                        item.quantity
                    }
                    if (remainingQuantity <= 0.0) return@forEach
                    if (item.productItemId !in serviceIds) {
                        // Clamped at 0; a line whose product isn't in productItems adds that id
                        // with 0.
                        availableStockMap[item.productItemId] = Quantity.round(
                            (availableStockMap[item.productItemId] ?: 0.0) - remainingQuantity,
                        ).coerceAtLeast(0.0)
                    }
                }
            }

        // productItemQuantities and serviceProductIds are replaced as a whole, while
        // customerOrderQuantities only has this order's map swapped in.
        updateState {
            it.copy(
                customerOrderQuantities = it.customerOrderQuantities + (customerId to quantitiesMap),
                productItemQuantities = availableStockMap,
                serviceProductIds = serviceIds
            )
        }
    }

    private fun updateItemQuantity(customerId: String, itemId: String, newQuantity: Double) {
        val currentQuantities = state.value.customerOrderQuantities
        val currentOrderQty = currentQuantities[customerId]?.get(itemId) ?: 0.0
        val diff = Quantity.round(newQuantity - currentOrderQty)
        // An untracked id counts as 0 available, so any increase for it is refused unless it is a
        // service.
        val available = state.value.productItemQuantities[itemId] ?: 0.0
        val isService = itemId in state.value.serviceProductIds
        val newAvailable = if (isService) available else Quantity.round(available - diff)

        // For example, 3 available, 1 held and a new quantity of 5 give diff 4 and -1 available,
        // so the change is dropped without a message; services skip the check.
        if (isService || newAvailable >= 0.0) {
            updateState {
                // Only this order's entry for itemId changes; other orders and keys keep their
                // values.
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

    /**
     * Clearing the job reference means the isActive check in observeOrders finds no running
     * observer afterwards.
     */
    override fun onDispose() {
        super.onDispose()
        observeOrdersJob?.cancel()
        observeOrdersJob = null
        Logger.log("CatalogScreenModel: disposed", "CatalogScreenModel")
    }

    /**
     * Untracked ids count as 0.
     */
    private fun getAvailableQuantity(itemId: String): Double {
        return state.value.productItemQuantities[itemId] ?: 0.0
    }

    internal fun resolveActiveCustomerId(
        orders: List<OrderDomain>,
        currentUserId: String?,
        currentActiveCustomerId: String?,
    ): String? {
        // Only ACTIVE orders of the given user can be selected; any other status or user is
        // ignored.
        val activeOrdersForUser = orders.filter {
            it.status == OrderStatus.ACTIVE && it.userId == currentUserId
        }
        if (activeOrdersForUser.isEmpty()) return null
        // The current selection is kept while it is still one of those orders; otherwise the first
        // in list order wins. For example, ACTIVE orders A and B with current C give A.
        return if (currentActiveCustomerId != null && activeOrdersForUser.any { it.orderId == currentActiveCustomerId }) {
            currentActiveCustomerId
        } else {
            activeOrdersForUser.first().orderId
        }
    }

  // Gives every item without an id a random one and links it to the order and its business.
  @OptIn(ExperimentalUuidApi::class)
  private fun normalizeOrderItems(order: OrderDomain): OrderDomain {
    // An order with no items is returned as is. Otherwise every line gets the order's orderId and
    // businessId, even a line that already had an id.
    if (order.items.isEmpty()) return order
    return order.copy(
      items = order.items.map { item ->
        val normalizedId = item.id.ifBlank { Uuid.random().toString() }
        item.copy(
          id = normalizedId,
          orderId = order.orderId,
          businessId = order.businessId
        )
      }
    )
  }

  // Drops null payments, gives every payment without an id a random one and links it to the order.
  @OptIn(ExperimentalUuidApi::class)
  private fun normalizeOrderPayments(order: OrderDomain): OrderDomain {
    // The empty check comes before filterNotNull, so a list holding only nulls becomes an empty
    // list.
    if (order.payment.isEmpty()) return order
    return order.copy(
      payment = order.payment.filterNotNull().map { payment ->
        val normalizedId = payment.paymentId.ifBlank { Uuid.random().toString() }
        payment.copy(
          paymentId = normalizedId,
          orderId = order.orderId,
          businessId = order.businessId
        )
      }
    )
  }

  /**
   * Once the event is cleared, the screen has nothing pending to act on again.
   */
  private fun clearScreenEventState(state: CatalogUiState): CatalogUiState {
    return state.copy(event = null)
  }

  /**
   * Asks the screen to open the customer picker for a brand-new order; it replaces any pending
   * event.
   */
  private fun pickCustomerForNewOrderState(state: CatalogUiState): CatalogUiState {
    return state.copy(
      event = CatalogEvent.PickCustomerForNewOrder
    )
  }

  /**
   * The event carries the order id and the order's current linkedCustomerId, which is null when no
   * customer is linked.
   */
  private fun pickCustomerForOrderState(
    action: CatalogAction.RequestChangeCustomer,
    state: CatalogUiState
  ): CatalogUiState {
    return state.copy(
      event = CatalogEvent.PickCustomerForOrder(
        orderId = action.order.orderId,
        currentCustomerId = action.order.linkedCustomerId
      )
    )
  }

  private fun saveProductListDisplayModeState(mode: String, state: CatalogUiState): CatalogUiState {
    return state.copy(productListDisplayMode = mode)
  }

  private fun saveCatalogItemTypeState(type: String, state: CatalogUiState): CatalogUiState {
    return state.copy(catalogItemType = type)
  }

  internal fun setLoading(isLoading: Boolean, state: CatalogUiState): CatalogUiState {
    return state.copy(loading = isLoading)
  }

  private fun setMutating(isMutating: Boolean, state: CatalogUiState): CatalogUiState {
    return state.copy(isMutating = isMutating)
  }

  private fun handleErrorState(message: String, state: CatalogUiState): CatalogUiState {
    return state.copy(error = friendlyErrorMessage(message))
  }

  private fun clearErrorMessageState(state: CatalogUiState): CatalogUiState {
    return state.copy(error = null)
  }

  private fun showSnackBarState(
    message: String,
    duration: SnackbarDuration,
    state: CatalogUiState
  ): CatalogUiState {
    // event holds a single event, so this replaces any event still pending.
    return state.copy(
      event = CatalogEvent.ShowSnackbar(
        message = message,
        duration = duration
      )
    )
  }

  private fun selectCustomerState(customerId: String, state: CatalogUiState): CatalogUiState {
    return state.copy(activeCustomerId = customerId)
  }

  private fun setSelectedFlowState(
    flow: FacetFlowDomain?,
    state: CatalogUiState
  ): CatalogUiState {
    return state.copy(selectedFlow = flow)
  }

  private fun setCategoryPathState(
    path: List<FacetFlowCategoryDomain>,
    state: CatalogUiState
  ): CatalogUiState {
    return state.copy(categoryPath = path)
  }

  private fun setActiveOrderState(order: OrderDomain, state: CatalogUiState): CatalogUiState {
    return state.copy(activeOrder = order)
  }

  /**
   * activeOrder is set to the updated order even if it held another one; both lists swap only the
   * matching entry and stay null when they are null.
   */
  private fun updatePriceTierState(
    updatedOrder: OrderDomain,
    activeCustomerId: String,
    state: CatalogUiState
  ): CatalogUiState {
    val updatedUserOrdersList = state.userOrdersList
      ?.map { if (it.orderId == activeCustomerId) updatedOrder else it }
    val updatedOrdersList = state.ordersList
      ?.map { if (it.orderId == activeCustomerId) updatedOrder else it }

    return state.copy(
      activeOrder = updatedOrder,
      userOrdersList = updatedUserOrdersList,
      ordersList = updatedOrdersList
    )
  }

  private fun toggleShowOrderDialogState(show: Boolean, state: CatalogUiState): CatalogUiState {
    return state.copy(showOrderDialog = show)
  }

  /**
   * orderQuantity is stored in base units under the unit's key, and the new availability goes
   * under the product id; for example, 5 boxes of factor 5 store 25.
   */
  private fun updateSellingUnitState(
    updatedOrder: OrderDomain,
    product: ProductDomain,
    newAvailable: Double,
    customerId: String,
    productKey: String,
    orderQuantity: Double,
    state: CatalogUiState
  ): CatalogUiState {
    val updatedUserOrdersList = state.userOrdersList
      ?.map { if (it.orderId == customerId) updatedOrder else it }
    val updatedOrdersList = state.ordersList
      ?.map { if (it.orderId == customerId) updatedOrder else it }
    // The outer map is copied, so the earlier state's maps stay unchanged and only this order's
    // inner map gets the new key.
    val updatedCustomerOrderQuantities = state.customerOrderQuantities.toMutableMap()
    val currentMap = updatedCustomerOrderQuantities[customerId] ?: emptyMap()
    updatedCustomerOrderQuantities[customerId] = currentMap + (productKey to orderQuantity)

    return state.copy(
      activeOrder = updatedOrder,
      userOrdersList = updatedUserOrdersList,
      ordersList = updatedOrdersList,
      customerOrderQuantities = updatedCustomerOrderQuantities,
      productItemQuantities = state.productItemQuantities + (product.id to newAvailable)
    )
  }

  private fun observeOrdersState(state: CatalogUiState): CatalogUiState {
    return state.copy(loading = false)
  }

    // Sets the cart quantity for the item and, for stocked products, its remaining availability.
    private fun updatedProductState(
        updatedOrder: OrderDomain,
        isService: Boolean,
        newAvailable: Double,
        currentQuantities: Map<String, Map<String, Double>>,
        item: ProductDomain,
        activeCustomerId: String,
        quantity: Double,
        state: CatalogUiState
    ): CatalogUiState = state.copy(
        activeOrder = updatedOrder,
        userOrdersList = state.userOrdersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        ordersList = state.ordersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        customerOrderQuantities = if (isService || newAvailable >= 0.0) {
            // Cart quantities change for services, and for products only when the new availability
            // is 0 or more; otherwise both maps stay as they were.
            currentQuantities.toMutableMap().apply {
                val customerQuantities = (get(activeCustomerId) ?: emptyMap()).toMutableMap().apply {
                    put(item.id, quantity)
                }
                put(activeCustomerId, customerQuantities)
            }
        } else {
            currentQuantities
        },
        productItemQuantities = if (!isService && newAvailable >= 0.0) {
            state.productItemQuantities + (item.id to newAvailable)
        } else {
            state.productItemQuantities
        }
    )

    // Zeroes the removed item's cart quantity and returns the removed amount to the available stock.
    private fun removeOrderItemState(
        updatedOrder: OrderDomain,
        cartQuantityKey: String,
        currentCustomerQuantities: Map<String, Map<String, Double>>,
        removedProductQuantity: Double,
        stockQuantityKey: String,
        currentAvailable: Double?,
        activeCustomerId: String,
        state: CatalogUiState
    ): CatalogUiState = state.copy(
        activeOrder = updatedOrder,
        userOrdersList = state.userOrdersList?.map { order -> if (order.orderId == activeCustomerId) updatedOrder else order },
        ordersList = state.ordersList?.map { order -> if (order.orderId == activeCustomerId) updatedOrder else order },
        customerOrderQuantities = if (cartQuantityKey.isNotBlank()) {
            // A blank cart key leaves cart quantities unchanged; otherwise the key is set to 0
            // rather than removed.
            currentCustomerQuantities.toMutableMap().apply {
                val customerQuantities = (get(activeCustomerId) ?: emptyMap()).toMutableMap().apply {
                    put(cartQuantityKey, 0.0)
                }
                put(activeCustomerId, customerQuantities)
            }
        } else {
            currentCustomerQuantities
        },
        productItemQuantities = if (removedProductQuantity > 0.0 && stockQuantityKey.isNotBlank() && currentAvailable != null) {
            // Stock comes back only when something was removed, the key is known and a value was
            // tracked; 2 tracked plus 3 removed becomes 5.
            state.productItemQuantities + (stockQuantityKey to Quantity.round(currentAvailable + removedProductQuantity))
        } else {
            state.productItemQuantities
        }
    )

    // Sets the variant's cart quantity and updates both the variant's and the parent's availability.
    private fun updatedVariantProductState(
        updatedOrder: OrderDomain,
        newAvailable: Double,
        currentQuantities: Map<String, Map<String, Double>>,
        cartKey: String,
        parent: ProductDomain,
        newParentAvailable: Double,
        activeCustomerId: String,
        quantity: Double,
        state: CatalogUiState
    ): CatalogUiState = state.copy(
        activeOrder = updatedOrder,
        userOrdersList = state.userOrdersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        ordersList = state.ordersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        customerOrderQuantities = if (newAvailable >= 0.0) {
            // Cart and stock change together, and only when the variant's availability is not
            // negative; the variant key gets both its cart quantity and its own stock.
            currentQuantities.toMutableMap().apply {
                val customerQuantities = (get(activeCustomerId) ?: emptyMap()).toMutableMap().apply {
                    put(cartKey, quantity)
                }
                put(activeCustomerId, customerQuantities)
            }
        } else {
            currentQuantities
        },
        productItemQuantities = if (newAvailable >= 0.0) {
            // The parent's value is clamped at 0 here.
            state.productItemQuantities +
                    (cartKey to newAvailable) +
                    (parent.id to newParentAvailable.coerceAtLeast(0.0))
        } else {
            state.productItemQuantities
        }
    )

    private fun checkoutDiscountSummary(
        it: CheckoutDiscountSelection
    ): CharSequence = "${it.itemId}:${it.quantity}@${it.discountedUnitPrice}"

    private fun appliedCheckoutDiscountsState(
        updatedOrder: OrderDomain,
        activeCustomerId: String,
        state: CatalogUiState
    ): CatalogUiState = state.copy(
        activeOrder = updatedOrder,
        userOrdersList = state.userOrdersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        },
        ordersList = state.ordersList?.map { o ->
            if (o.orderId == activeCustomerId) updatedOrder else o
        }
    )

    /**
     * Swaps [order] for [updatedOrder] everywhere it appears, zeroes the cleared cart keys of that order
     * and gives the returned stock back to the shared product quantities.
     */
    private fun CatalogUiState.withClearedOrderItems(
        order: OrderDomain,
        updatedOrder: OrderDomain,
        clearedCartKeys: Set<String>,
        returnedStock: Map<String, Double>
    ): CatalogUiState = copy(
        activeOrder = if (activeOrder.orderId == order.orderId) updatedOrder else activeOrder,
        userOrdersList = userOrdersList?.map { if (it.orderId == order.orderId) updatedOrder else it },
        ordersList = ordersList?.map { if (it.orderId == order.orderId) updatedOrder else it },
        customerOrderQuantities = customerOrderQuantities.toMutableMap().apply {
            // Cleared keys are set to 0 for this order rather than removed.
            this[order.orderId] = (this[order.orderId] ?: emptyMap()).toMutableMap().apply {
                clearedCartKeys.forEach { put(it, 0.0) }
            }
        },
        productItemQuantities = productItemQuantities.toMutableMap().apply {
            // Only items already tracked get their stock back.
            returnedStock.forEach { (key, quantity) ->
                get(key)?.let { put(key, Quantity.round(it + quantity)) }
            }
        }
    )

    /**
     * Only error is set; loading and isMutating keep their values.
     */
    private fun CatalogUiState.withCheckoutError(message: String): CatalogUiState =
        copy(error = message)

    /** Replaces the persisted order wherever it appears in the state. */
    private fun CatalogUiState.withPersistedOrder(normalized: OrderDomain): CatalogUiState {
        // Each list swaps only the entry with the same orderId, and a null list stays null.
        val active = if (activeOrder.orderId == normalized.orderId) normalized else activeOrder
        val orders = ordersList?.map { o -> if (o.orderId == normalized.orderId) normalized else o }
        val userOrders = userOrdersList?.map { o -> if (o.orderId == normalized.orderId) normalized else o }
        return copy(
            activeOrder = active,
            userOrdersList = userOrders,
            ordersList = orders
        )
    }

    private fun CatalogUiState.withInitialProductItemQuantities(
        customerId: String,
        initialQuantities: Map<String, Double>,
        productItemQuantities: Map<String, Double>,
        serviceProductIds: Set<String>
    ): CatalogUiState = copy(
        customerOrderQuantities = customerOrderQuantities + (customerId to initialQuantities),
        productItemQuantities = productItemQuantities,
        serviceProductIds = serviceProductIds
    )

    /**
     * Stores the new quantity of an item for a customer. Service items don't touch the shared
     * product quantities; product items get their new available amount.
     */
    private fun CatalogUiState.withItemQuantity(
        currentQuantities: Map<String, Map<String, Double>>,
        isService: Boolean,
        itemId: String,
        newAvailable: Double,
        customerId: String,
        newQuantity: Double
    ): CatalogUiState = copy(
        customerOrderQuantities = currentQuantities.toMutableMap().apply {
            this[customerId] = (this[customerId] ?: emptyMap()).toMutableMap().apply {
                put(itemId, newQuantity)
            }
        },
        productItemQuantities = if (isService) {
            productItemQuantities
        } else {
            productItemQuantities + (itemId to newAvailable)
        }
    )
}

