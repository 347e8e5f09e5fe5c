/*
 * Turns changes in one business's local orders, order items, payments and returns into a stream of
 * freshly queried order results. Any change re-runs the order query use case after a pause, and a
 * result is emitted only when its display orders differ from the last one.
 */
package com.garmenix.project.ui.screens.orders

import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.usecases.OrderQueryResult
import com.garmenix.project.domain.usecases.OrderQueryUseCase
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.datetime.LocalDate

/**
 * Keeps no state of its own; the three repositories only signal changes, and each result comes
 * from the use case.
 */
class OrderRealtimeObserverImpl(
    private val orderLocal: OrderLocalRepository,
    private val paymentLocal: PaymentLocalRepository,
    private val orderReturnLocal: OrderReturnLocalRepository,
    private val orderQueryUseCase: OrderQueryUseCase,
) : OrderRealtimeObserver {

    /**
     * historyStartDate is fixed for the life of the returned flow and is passed unchanged to every
     * query.
     */
    override fun observe(
        businessId: String,
        historyStartDate: LocalDate?,
    ): Flow<OrderQueryResult> {
        // With a 300 ms debounce, an order, its items and its payment written within that window
        // cause one query, not three. Results that differ only outside displayOrders are not
        // emitted.
        return merge(
            orderLocal.observeOrdersByBusinessId(businessId),
            orderLocal.observeOrderItemsByBusinessId(businessId),
            paymentLocal.observePaymentsByBusinessId(businessId),
            orderReturnLocal.observeReturnsByBusinessId(businessId)
        )
            .debounce(300.milliseconds)
            .map {
                // Failed queries yield null and are dropped by filterNotNull below
                when (val result = orderQueryUseCase.getOrdersForBusiness(businessId, historyStartDate)) {
                    is DataResult.Success -> result.data
                    is DataResult.Error -> null
                }
            }
            .filterNotNull()
            .distinctUntilChanged { old, new ->
                old.displayOrders == new.displayOrders
            }
    }
}
