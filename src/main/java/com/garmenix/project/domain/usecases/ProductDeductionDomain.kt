/*
 * Pairs a product name with a quantity held as a Double.
 */
package com.garmenix.project.domain.usecases

data class ProductDeductionDomain(
    val productName: String,
    val quantity: Double
)
