package com.garmenix.project.domain.models

// Compares current against previous revenue, profit and margin figures.
data class ProfitComparison(
    val currentRevenue: Double = 0.0,
    val previousRevenue: Double = 0.0,
    val currentProfit: Double = 0.0,
    val previousProfit: Double = 0.0,
    val currentMargin: Double = 0.0,
    val previousMargin: Double = 0.0
) {
    // With a zero previous value the delta is 0% when the current value is also
    // zero, otherwise 100%.
    val revenueDeltaPercent: Double get() = percentChange(currentRevenue, previousRevenue)
    /**
     * Same rule as revenue. A negative previous profit is divided by its size, so the sign
     * follows the direction of change: previous -50 and current 50 give +200%.
     */
    val profitDeltaPercent: Double get() = percentChange(currentProfit, previousProfit)
    // Margins compare in percentage *points*, not relative %, so the delta is
    // a plain subtraction — deliberately a different unit than the two above.
    val marginDeltaPoints: Double get() = currentMargin - previousMargin

    companion object {
        /**
         * Relative change on a 100 scale: current 120 and previous 100 give 20.0.
         */
        private fun percentChange(current: Double, previous: Double): Double = when {
            previous == 0.0 && current == 0.0 -> 0.0
            // Any nonzero current over zero previous, negative included, reports 100 instead of
            // dividing by zero.
            previous == 0.0 -> 100.0
            else -> ((current - previous) / kotlin.math.abs(previous)) * 100.0
        }
    }
}
