package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import kotlinx.coroutines.flow.FlowCollector

class OrdersCollector(
    private val model: CatalogScreenModel,
    private val userId: String,
) : FlowCollector<List<OrderDomain>> {
    override suspend fun emit(value: List<OrderDomain>) {
        // userOrdersList keeps only this user's orders and ordersList keeps all of them. The active
        // customer is resolved against the full list, not the filtered one.
        val filteredOrders = value.filter { it.userId == userId }
        val currentActiveCustomerId = model.state.value.activeCustomerId
        model.updateState { state ->
            state.copy(
                ordersList = value,
                userOrdersList = filteredOrders, // Solo los pedidos del usuario
                activeCustomerId = model.resolveActiveCustomerId(
                    orders = value,
                    currentUserId = userId,
                    currentActiveCustomerId = currentActiveCustomerId,
                ),
                isOrderStateResolved = true,
                activeUserId = userId,
            )
        }
    }
}
