/*
 * Declares a per-business source of order query results, plus a helper that asks the orders screen
 * model to start realtime observation.
 */
package com.garmenix.project.ui.screens.orders

import androidx.compose.runtime.State
import com.garmenix.project.domain.usecases.OrderQueryResult
import com.garmenix.project.ui.screens.business.BusinessUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.LocalDate

/**
 * Implementations return a stream of OrderQueryResult for one business and an optional history
 * start date.
 */
interface OrderRealtimeObserver {
    fun observe(businessId: String, historyStartDate: LocalDate?): Flow<OrderQueryResult>
}

/**
 * Subscribes to realtime order updates for the business once its id is known.
 */
internal fun observeOrdersRealtime(
    businessState: State<BusinessUiState>,
    orderScreenModel: OrderScreenModel,
) {
    // The state is read once, and nothing is dispatched while businessId is null.
    businessState.value.businessId?.let { businessId ->
        orderScreenModel.onAction(OrderAction.ObserveOrdersRealtime(businessId))
    }
}

