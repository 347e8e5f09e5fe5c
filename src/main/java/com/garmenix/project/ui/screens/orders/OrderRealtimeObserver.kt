package com.garmenix.project.ui.screens.orders

import com.garmenix.project.domain.usecases.OrderQueryResult
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.LocalDate

/**
 * Collectors receive results as a Flow until they cancel collection.
 */
interface OrderRealtimeObserver {
    fun observe(businessId: String, historyStartDate: LocalDate): Flow<OrderQueryResult>
}
