/*
 * Holds an item's name, revenue, profit and quantity sold as doubles, plus a service flag
 * defaulting to false.
 */
package com.garmenix.project.ui.screens.accounts

data class ProfitDriver(
    val name: String,
    val revenue: Double,
    val profit: Double,
    val quantitySold: Double,
    val isService: Boolean = false
)
