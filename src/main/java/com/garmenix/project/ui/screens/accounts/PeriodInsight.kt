/*
 * Holds a period's label and profit, with margin percent defaulting to zero and tier attribution
 * to null.
 */
package com.garmenix.project.ui.screens.accounts

data class PeriodInsight(
    val label: String,
    val profit: Double,
    val marginPercent: Double = 0.0,
    val tierAttribution: String? = null
)
