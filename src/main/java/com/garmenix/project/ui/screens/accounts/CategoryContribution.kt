/*
 * Holds one category's revenue, profit, share, and units sold, defaulting to zero.
 */
package com.garmenix.project.ui.screens.accounts

data class CategoryContribution(
    val name: String,
    val revenue: Double,
    val profit: Double,
    val share: Double,
    val unitsSold: Int = 0,
)
