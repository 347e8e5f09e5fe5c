/*
 * Pairs optional best and weakest PeriodInsight values with an average profit; by default both are
 * null and the average is zero.
 */
package com.garmenix.project.ui.screens.accounts

data class PeriodPerformanceSummary(
    val bestPeriod: PeriodInsight? = null,
    val weakestPeriod: PeriodInsight? = null,
    val averageProfit: Double = 0.0
)
