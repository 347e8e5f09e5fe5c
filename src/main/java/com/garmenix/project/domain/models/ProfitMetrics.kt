/*
 * The companion's calculate derives every profit, margin and average field from raw revenue, cost,
 * expenses and counts, while the constructor stores whatever it is given.
 */
package com.garmenix.project.domain.models

// Plain value object holding profit figures derived from revenue, cost and expenses.
data class ProfitMetrics(
    val totalRevenue: Double = 0.0,
    val totalCost: Double = 0.0,
    val grossProfit: Double = 0.0,
    val grossProfitMargin: Double = 0.0,
    val expenses: Double = 0.0,
    val netProfit: Double = 0.0,
    val netProfitMargin: Double = 0.0,
    val orderCount: Int = 0,
    val itemCount: Int = 0,
    val serviceCount: Int = 0,
    val averageOrderValue: Double = 0.0,
    val averageProfit: Double = 0.0
) {

    companion object {
        fun calculate(
            revenue: Double,
            cost: Double,
            orderCount: Int,
            expenses: Double = 0.0,
            itemCount: Int = 0,
            serviceCount: Int = 0
        ): ProfitMetrics {
            // Gross profit ignores expenses, so revenue 200 and cost 150 give 50.
            val grossProfit = revenue - cost
            // Margin is a percent of revenue, 50 / 200 * 100 = 25, and zero or negative revenue
            // gives 0 rather than dividing by zero.
            val grossMarginPercent = if (revenue > 0) grossProfit / revenue * 100 else 0.0
            val netProfit = grossProfit - expenses
            val netMarginPercent = if (revenue > 0) netProfit / revenue * 100 else 0.0

            // Averages divide by orderCount and fall back to 0 when there are no orders, and
            // averageProfit uses gross rather than net profit.
            return ProfitMetrics(
                totalRevenue = revenue,
                totalCost = cost,
                grossProfit = grossProfit,
                grossProfitMargin = grossMarginPercent,
                expenses = expenses,
                netProfit = netProfit,
                netProfitMargin = netMarginPercent,
                orderCount = orderCount,
                itemCount = itemCount,
                serviceCount = serviceCount,
                averageOrderValue = if (orderCount > 0) revenue / orderCount else 0.0,
                averageProfit = if (orderCount > 0) grossProfit / orderCount else 0.0
            )
        }
    }
}
