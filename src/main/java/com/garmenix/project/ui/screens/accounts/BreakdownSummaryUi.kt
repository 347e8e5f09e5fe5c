/*
 * Display totals for one breakdown entry: money figures plus order, item and sales-day counts.
 */
package com.garmenix.project.ui.screens.accounts

data class BreakdownSummaryUi(
    val label: String,

    val net: Double,
    val revenue: Double,
    val cost: Double,
    val expenses: Double,

    val orders: Int,
    val items: Int,
    val daysWithSales: Int
)
