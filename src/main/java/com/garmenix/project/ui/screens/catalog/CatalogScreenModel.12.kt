package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarDuration
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetNodeDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

// State reducers and order normalization helpers of the catalog screen.
class CatalogScreenModel : BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>() {

  // Gives every item without an id a random one and links it to the order and its business.
  @OptIn(ExperimentalUuidApi::class)
  private fun normalizeOrderItems(order: OrderDomain): OrderDomain {
    // An empty item list returns the same instance. Otherwise every item's orderId and businessId
    // are overwritten with the order's, even when already set.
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
    // Nulls are dropped only when the list is non-empty, so a list of only nulls becomes an empty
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

  private fun clearScreenEventState(state: CatalogUiState): CatalogUiState {
    return state.copy(screenEvent = null)
  }

  private fun pickCustomerForNewOrderState(state: CatalogUiState): CatalogUiState {
    return state.copy(
      screenEvent = CatalogEvent.PickCustomerForNewOrder
    )
  }

  private fun pickCustomerForOrderState(
    action: CatalogAction.RequestChangeCustomer,
    state: CatalogUiState
  ): CatalogUiState {
    return state.copy(
      screenEvent = CatalogEvent.PickCustomerForOrder(
        orderId = action.order.orderId,
        currentCustomerId = action.order.linkedCustomerId
      )
    )
  }

  private fun clearComingFromState(state: CatalogUiState): CatalogUiState {
    return state.copy(comingFrom = null)
  }

  private fun saveProductListDisplayModeState(mode: String, state: CatalogUiState): CatalogUiState {
    return state.copy(productListDisplayMode = mode)
  }

  private fun saveCatalogItemTypeState(type: String, state: CatalogUiState): CatalogUiState {
    return state.copy(catalogItemType = type)
  }

  private fun setLoading(isLoading: Boolean, state: CatalogUiState): CatalogUiState {
    return state.copy(isLoading = isLoading)
  }

  private fun setMutating(isMutating: Boolean, state: CatalogUiState): CatalogUiState {
    return state.copy(isMutating = isMutating)
  }

  private fun handleErrorState(message: String, state: CatalogUiState): CatalogUiState {
    // The raw message is passed through friendlyErrorMessage before it is stored.
    return state.copy(errorMessage = message.friendlyErrorMessage())
  }

  private fun clearErrorMessageState(state: CatalogUiState): CatalogUiState {
    return state.copy(errorMessage = null)
  }

  private fun showSnackBarState(
    message: String,
    duration: SnackbarDuration,
    state: CatalogUiState
  ): CatalogUiState {
    // screenEvent holds a single event, so this replaces any event still pending.
    return state.copy(
      screenEvent = CatalogEvent.ShowSnackbar(
        message = message,
        duration = duration
      )
    )
  }

  private fun selectCustomerState(customerId: String, state: CatalogUiState): CatalogUiState {
    return state.copy(selectedCustomer = customerId)
  }

  private fun setSelectedFlowState(
    flow: FacetFlowDomain,
    state: CatalogUiState
  ): CatalogUiState {
    return state.copy(selectedFacetFlow = flow)
  }

  private fun setCategoryPathState(
    path: List<FacetNodeDomain>,
    state: CatalogUiState
  ): CatalogUiState {
    return state.copy(categoryPath = path)
  }

  private fun setActiveOrderState(order: OrderDomain, state: CatalogUiState): CatalogUiState {
    return state.copy(activeOrder = order)
  }

  private fun updatePriceTierState(
    updatedOrder: OrderDomain,
    activeCustomerId: String,
    state: CatalogUiState
  ): CatalogUiState {
    // A null list stays null rather than becoming empty.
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

  private fun updateSellingUnitState(
    updatedOrder: OrderDomain,
    product: ProductDomain,
    newAvailable: Double,
    customerId: String,
    productKey: String,
    orderQuantity: Double,
    state: CatalogUiState
  ): CatalogUiState {
    // A null list stays null rather than becoming empty.
    val updatedUserOrdersList = state.userOrdersList
      ?.map { if (it.orderId == customerId) updatedOrder else it }
    val updatedOrdersList = state.ordersList
      ?.map { if (it.orderId == customerId) updatedOrder else it }
    // Works on a copy, so the map held by the current state is never mutated. Other customers'
    // entries carry over untouched.
    val updatedCustomerOrderQuantities = state.customerOrderQuantities.toMutableMap()
    val currentMap = updatedCustomerOrderQuantities[customerId] ?: emptyMap()
    // The new quantity replaces any previous one for the same key rather than adding to it. For
    // example, {"a" to 1.0} + ("a" to 3.0) gives {"a" to 3.0}.
    updatedCustomerOrderQuantities[customerId] = currentMap + (productKey to orderQuantity)

    // The product's entry in productItemQuantities is likewise replaced with newAvailable.
    return state.copy(
      activeOrder = updatedOrder,
      userOrdersList = updatedUserOrdersList,
      ordersList = updatedOrdersList,
      customerOrderQuantities = updatedCustomerOrderQuantities,
      productItemQuantities = state.productItemQuantities + (product.id to newAvailable)
    )
  }

  private fun observeOrdersState(state: CatalogUiState): CatalogUiState {
    // Only clears the loading flag. The order lists themselves are not touched here.
    return state.copy(isLoadingOrders = false)
  }
}
