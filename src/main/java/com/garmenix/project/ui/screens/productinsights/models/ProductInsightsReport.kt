/*
 * Holds one computed insights snapshot: all rows, the sold, restock, slow and low-margin subsets,
 * category rows, and headline totals, with previous-period figures left nullable.
 */
package com.garmenix.project.ui.screens.productinsights.models

data class ProductInsightsReport(
    val rows: List<ProductInsightRow>,
    val sold: List<ProductInsightRow>,
    val categories: List<CategoryInsightRow>,
    val restock: List<ProductInsightRow>,
    val slow: List<ProductInsightRow>,
    val lowMargins: List<ProductInsightRow>,
    val bestSeller: ProductInsightRow?,
    val previousBestSellerName: String?,
    val catalogCount: Int,
    val previousProductsSold: Int?,
    val totalRevenue: Double,
) {
    /**
     * Recomputed on every read by summing each slow row's stockValue, so an empty slow list gives
     * 0.0.
     */
    val slowStockValue: Double get() = slow.sumOf { it.stockValue }
    companion object {
        /**
         * Placeholder with no rows, no best seller, zero totals and null previous-period fields.
         */
        val Empty = ProductInsightsReport(
            rows = emptyList(),
            sold = emptyList(),
            categories = emptyList(),
            restock = emptyList(),
            slow = emptyList(),
            lowMargins = emptyList(),
            bestSeller = null,
            previousBestSellerName = null,
            catalogCount = 0,
            previousProductsSold = null,
            totalRevenue = 0.0,
        )
    }
}
