/*
 * Pairs a label with a unit count held as a Double, so it can be fractional.
 */
package com.garmenix.project.ui.screens.productinsights.models

data class ProductUnitsBucket(
    val label: String,
    val units: Double,
)
