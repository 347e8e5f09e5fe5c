/*
 * Holds one business order query's results: several order lists plus this month's sales total as
 * an Int.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.OrderDomain

/**
 * OrderQueryUseCase.getOrdersForBusiness returns this wrapped in a DataResult, so callers get
 * every list from one call.
 */
data class OrderQueryResult(
    val allOrders: List<OrderDomain>,
    val displayOrders: List<OrderDomain>,
    val todayOrders: List<OrderDomain>,
    val todayCompletedOrders: List<OrderDomain>,
    val thisMonthsTotalSales: Int,
)
