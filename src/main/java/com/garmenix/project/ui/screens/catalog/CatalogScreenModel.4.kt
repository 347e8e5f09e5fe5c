package com.garmenix.project.ui.screens.catalog

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.nextDefaultCustomerName
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Screen model for the catalog. It edits orders locally first and then asks the background sync to
 * push them.
 */
class CatalogScreenModel(
    private val orderLocal: OrderLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val sellingUnitLocal: ProductSellingUnitLocalRepository,
) : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>(CatalogUiState()) {

    private var sellingUnitsJob: Job? = null
    private var sellingUnitsBusinessId: String? = null

    private fun setOrderCustomer(orderId: String, customer: CustomerDomain?) {
        screenModelScope.launch {
            // A lookup error and a missing order are treated the same.
            val order = when (val r = orderLocal.getOrderById(orderId)) {
                is DataResult.Success -> r.data
                else -> null
            } ?: return@launch updateState {
                copy(event = CatalogEvent.ShowSnackbar("Couldn't find that order"))
            }

            // If the customer is unchanged (including null to null), nothing is written, synced or
            // shown.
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
                    // A push is requested only after the local write succeeds.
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
     * Orders are matched by id. Only the customer fields and the timestamp are taken, and every
     * other field of the held copy stays.
     */
    private fun withCustomer(o: OrderDomain, updated: OrderDomain): OrderDomain =
        if (o.orderId == updated.orderId) o.copy(
            customerName = updated.customerName,
            linkedCustomerId = updated.linkedCustomerId,
            updatedAt = updated.updatedAt,
        ) else o

    /**
     * Null order lists stay null.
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
     * [CatalogUiState.productSellingUnitsById]. Re-calling with the same business while the
     * collection is still active is a no-op.
     */
    private fun observeSellingUnits(businessId: String) {
        // A running collector for the same business is kept. A different business cancels it
        // first, so two collectors never write the map.
        val isActive = sellingUnitsJob?.isActive == true
        if (isActive && sellingUnitsBusinessId == businessId) return
        sellingUnitsJob?.cancel()
        sellingUnitsBusinessId = businessId
        sellingUnitsJob = screenModelScope.launch {
            sellingUnitLocal.observeByBusiness(businessId).collect { units ->
                updateState {
                    // Entries are merged, not replaced. Products absent from this emission keep
                    // their earlier units.
                    copy(
                        productSellingUnitsById = productSellingUnitsById +
                            availableSellingUnitsByProduct(
                                units, productVariants.keys,
                            ),
                    )
                }
            }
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
        // The active customer id is matched against order ids below. Without a matching order the
        // call does nothing.
        val customerId = state.value.activeCustomerId ?: return
        val currentCart =
            (
                state.value.activeOrder.takeIf { it.orderId == customerId }
                    ?: state.value.userOrdersList?.find { it.orderId == customerId }
                    ?: return
            )
        val cartKey = sellingUnitCartKey(product.id, sellingUnit.unit)
        // Convert the selling-unit count to base inventory units (e.g. 5 boxes of 5 → 25 pcs).
        val baseQty = Quantity.round(count.coerceAtLeast(0.0) * sellingUnit.factor)
        // Quantity already on the order for this unit line (rows without a variant only).
        val oldUnitQty = currentCart.items
            .filter { it.productItemId == product.id && it.variantId == null && it.soldUnit == sellingUnit.unit }
            .sumOf { it.quantity }

        // Example: 10 pcs are already on the order, and 5 boxes of 5 gives 25 pcs, so the delta is
        // 15. Lowering the count gives a negative delta, which returns stock.
        val delta = Quantity.round(baseQty - oldUnitQty)
        // With no tracked quantity for the product yet, its current stock is the starting point.
        val available = state.value.productItemQuantities[product.id] ?: product.currentStock
        val newAvailable = Quantity.round(available - delta)
        // Rejected changes leave the state and the order untouched.
        if (newAvailable < 0.0) return // can't put more of this product on the order than is available

        // Rebuild the order's lines for this selling unit.
        val mut = reconcileSellingUnitQuantity(
            currentCart.items, product, sellingUnit, count.coerceAtLeast(0.0), currentCart.orderId,
        )
        val updated = currentCart.copy(items = mut.items, updatedAt = OraClock.now())
        Logger.log(
            "CatalogScreenModel: selling unit mutation orderId=${currentCart.orderId} productId=${product.id} " +
                "unit=${sellingUnit.unit} count=$count baseQty=$baseQty resultingItems=${updated.items.size}", "CatalogScreenModel"
        )
        // State changes before the save finishes. A failed save is only logged, and the in-memory
        // cart keeps the change.
        updateState {
            copy(
                activeOrder = if (activeOrder.orderId == customerId) updated else activeOrder,
                userOrdersList = userOrdersList?.map { if (it.orderId == customerId) updated else it },
                productItemQuantities = productItemQuantities + (product.id to newAvailable),
            )
        }
        // The save is not awaited, so the UI never blocks on storage. A sync push is requested
        // only after a successful write.
        screenModelScope.launch {
            when (val result = orderLocal.insertOrderUnsynced(updated)) {
                is DataResult.Success -> backgroundSyncManager.requestPushNow("selling unit changed")
                is DataResult.Error -> Logger.log(
                    "CatalogScreenModel: selling unit save failed orderId=${updated.orderId} items=${mut.items.size} error=${result.message}",
                    "CatalogScreenModel"
                )
            }
        }
    }

}
