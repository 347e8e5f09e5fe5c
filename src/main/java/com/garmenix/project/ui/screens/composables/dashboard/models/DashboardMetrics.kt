/*
 * Bundles the dashboard's sales, order, profit and expense totals, nullable trend values,
 * per-period product insights and the completed orders into one immutable value.
 */
package com.garmenix.project.ui.screens.composables.dashboard.models

import com.garmenix.project.domain.models.supabase.OrderDomain

data class DashboardMetrics(
    val totalSales: Double,
    val totalOrderCount: Int,
    val totalProfit: Double,
    val totalExpenses: Double,
    val hasCostData: Boolean,
    val salesTrend: Float?,
    val ordersTrend: Float?,
    val profitTrend: Float?,
    val productInsights: ProductPerformanceInsights,
    val completedOrders: List<OrderDomain>,
)
