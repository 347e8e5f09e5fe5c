package com.garmenix.project.ui.screens.productinsights.models

/**
 * A category rollup row.
 * [margin] is nullable.
 */
data class CategoryInsightRow(
    val name: String,
    val productCount: Int,
    val revenue: Double,
    val profit: Double,
    val margin: Double?,
    val share: Double,
)
