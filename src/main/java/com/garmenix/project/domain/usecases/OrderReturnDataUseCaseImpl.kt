package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.OrderReturnSource
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Builds the [OrderReturnSource] from the offline-local projections.
 *
 * Reactive: the return policy, the order's returns and the returns settled by this order are local
 * streams, and the product mapping is a one-time lookup, so a change to the policy or the returns
 * recomputes the source live.
 */
class OrderReturnDataUseCaseImpl(
    private val returnPolicyLocal: ReturnPolicyLocalRepository,
    private val orderReturnLocal: OrderReturnLocalRepository,
    private val productLocal: ProductLocalRepository,
    private val orderLocal: OrderLocalRepository,
    private val ledgerLocal: CreditLedgerLocalRepository,
) : OrderReturnDataUseCase {

    /**
     * The flow is cold, so the product lookups run again for each new collector. A product whose
     * lookup is not a Success is dropped, so it counts as neither service nor perishable.
     */
    override fun observe(order: OrderDomain): Flow<OrderReturnSource> = flow {
        // Catalog mapping is static for the order; resolve it once, shared by every source emission.
        val products = order.items.map { it.productItemId }.distinct()
            .mapNotNull { (productLocal.getProductById(it) as? DataResult.Success)?.data }
        val serviceProductIds = products.filter { it.isService }.map { it.id }.toSet()
        // A product is perishable when it has an expiry date or an expires-in value.
        val perishableProductIds = products
            .filter { !it.expiryDate.isNullOrBlank() || !it.expiresIn.isNullOrBlank() }
            .map { it.id }.toSet()

        // combine emits nothing until all three streams have emitted once; after that, a change in
        // any one recomputes using the latest values of the other two.
        emitAll(
            combine(
                returnPolicyLocal.observePolicy(order.businessId),
                orderReturnLocal.observeReturnsForOrder(order.orderId),
                orderReturnLocal.observeReturnsSettledBy(order.orderId),
            ) { policy, returns, settled ->
                // The exchange orders referenced by this order's returns, looked up on every
                // emission and keyed by order id. The kept credit is only read when returns are
                // settled by this order.
                val exchangeOrders = returns
                    .mapNotNull { it.exchangeOrderId }
                    .distinct()
                    .mapNotNull { (orderLocal.getOrderById(it) as? DataResult.Success)?.data }
                    .associateBy { it.orderId }
                // A null keptCredit means no return is settled by this order, so the ledger is not
                // read; otherwise this order's id is looked up as the exchange order.
                val keptCredit = if (settled.isNotEmpty()) ledgerLocal.keptCreditForExchangeOrder(order.orderId) else null
                // An exchange order that fails to load has no key in exchangeOrders, even though a
                // return still references it.
                OrderReturnSource(
                    policy = policy,
                    returns = returns,
                    serviceProductIds = serviceProductIds,
                    perishableProductIds = perishableProductIds,
                    settledReturns = settled,
                    exchangeOrders = exchangeOrders,
                    keptCredit = keptCredit,
                )
            }
        )
    }
}
