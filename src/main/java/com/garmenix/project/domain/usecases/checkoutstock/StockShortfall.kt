/*
 * Pairs a product's or variant's cart quantity with its stock quantity.
 */
package com.garmenix.project.domain.usecases.checkoutstock

data class StockShortfall(
    val productId: String,
    val variantId: String?,
    val name: String,
    val inCart: Double,
    val inStock: Double,
)
