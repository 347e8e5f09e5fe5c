/*
 * Forwards each emitted return source to applySource along with the order fixed at construction,
 * so each emission rebuilds lines, eligibility and totals for that order.
 */
package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.domain.models.OrderReturnSource
import com.garmenix.project.domain.models.supabase.OrderDomain

import kotlinx.coroutines.flow.FlowCollector

private class OrderReturnSourceCollector(
    private val model: OrderReturnScreenModel,
    private val order: OrderDomain
) : FlowCollector<OrderReturnSource> {
    override suspend fun emit(value: OrderReturnSource) {
        model.applySource(order, value)
    }
}
