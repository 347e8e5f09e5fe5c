/*
 * Holds business order totals for display, each defaulting to zero.
 */
package com.garmenix.project.ui.screens.orders

data class OrderBusinessStatsUi(
    val monthlySales: Int = 0,
    val allTimeSales: Int = 0,
    val todayOrdersCount: Int = 0
)
