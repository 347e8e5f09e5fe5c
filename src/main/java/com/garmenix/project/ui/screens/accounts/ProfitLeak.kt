/*
 * Has the same fields as ProfitDriver plus a required margin, which is stored as given.
 */
package com.garmenix.project.ui.screens.accounts

data class ProfitLeak(
    val name: String,
    val revenue: Double,
    val profit: Double,
    val margin: Double,
    val quantitySold: Double,
    val isService: Boolean = false
)
