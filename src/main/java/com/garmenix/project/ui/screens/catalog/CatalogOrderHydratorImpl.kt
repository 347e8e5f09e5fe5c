/*
 * Reads orders from local storage and returns copies with their items and payments attached,
 * matched by order id. Both public methods route through hydrate and differ only in how a failed
 * order read reaches the caller.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.utils.DataResult

/** Recarga órdenes y les adjunta items y pagos desde SQLDelight. */
class CatalogOrderHydratorImpl(
    private val orderLocal: OrderLocalRepository,
    private val paymentLocal: PaymentLocalRepository,
) : CatalogOrderHydrator {

    override suspend fun getOrdersForBusiness(businessId: String): List<OrderDomain> {
        // A failed read yields an empty list, so callers never see the error.
        val orders = when (val r = orderLocal.getOrdersByBusinessId(businessId)) {
            is DataResult.Success -> r.data
            is DataResult.Error -> emptyList()
        }
        return hydrate(orders)
    }

    /**
     * Here a failed order read is passed through without hydration.
     */
    override suspend fun getOrdersForUser(userId: String): DataResult<List<OrderDomain>> =
        orderLocal.getOrdersByUserId(userId).let { result ->
            when (result) {
                is DataResult.Success -> DataResult.Success(hydrate(result.data))
                is DataResult.Error -> result
            }
        }

    private suspend fun hydrate(orders: List<OrderDomain>): List<OrderDomain> {
        // Item and payment reads use only the first order's business id, and an empty list returns
        // at once with no further reads.
        val businessId = orders.firstOrNull()?.businessId ?: return orders
        // A failed item or payment read becomes an empty map, so orders still come back, just
        // without those details.
        val items = when (val r = orderLocal.getOrderItemsByBusinessId(businessId)) {
            is DataResult.Success -> r.data.groupBy { it.orderId }
            is DataResult.Error -> emptyMap<String, List<OrderItemDomain>>()
        }
        val payments = when (val r = paymentLocal.getPaymentsByBusinessId(businessId)) {
            is DataResult.Success -> r.data.groupBy { it.orderId }
            is DataResult.Error -> emptyMap<String, List<PaymentDomain>>()
        }
        // Orders with no match get empty lists, and two items with orderId A both attach to order
        // A.
        return orders.map { order ->
            order.copy(
                items = items[order.orderId].orEmpty(),
                payment = payments[order.orderId].orEmpty(),
            )
        }
    }
}
