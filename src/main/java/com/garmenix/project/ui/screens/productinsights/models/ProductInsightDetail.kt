package com.garmenix.project.ui.screens.productinsights.models

/**
 * Everything the detail view shows for one product.
 */
data class ProductInsightDetail(
    val row: ProductInsightRow,
    val buckets: List<ProductUnitsBucket>,
    val hourly: Boolean,
    val pairings: List<ProductPairing>,
    val revenueShare: Double?,
)
