/*
 * Groups one product insight each for today, the week and the month, where any period may be null.
 */
package com.garmenix.project.ui.screens.composables.dashboard.models

data class ProductPerformanceInsights(
    val today: BestProductInsight?,
    val week: BestProductInsight?,
    val month: BestProductInsight?,
)
