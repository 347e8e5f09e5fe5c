/*
 * Receives each order query result pushed by a flow, logs how many display orders it carries, then
 * passes it to the screen model flagged as a realtime update.
 */
package com.garmenix.project.ui.screens.orders

import com.garmenix.project.Logger
import com.garmenix.project.domain.usecases.OrderQueryResult

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveOrdersRealtimeCollector(
    private val screenModel: OrderScreenModel,
) : FlowCollector<OrderQueryResult> {
    override suspend fun emit(value: OrderQueryResult) {
        Logger.log("OrderScreenModel: realtime update, ${value.displayOrders.size} orders", "OrderScreenModel")
        screenModel.applyQueryResult(result = value, isRealtimeUpdate = true)
    }
}
