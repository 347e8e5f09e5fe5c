/*
 * Holds one product's name together with its sold quantity, revenue and profit figures.
 */
package com.garmenix.project.ui.screens.composables.dashboard.models

data class BestProductInsight(
    val name: String,
    val quantitySold: Double,
    val revenue: Double,
    val profit: Double,
)
