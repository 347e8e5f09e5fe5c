package com.garmenix.project.ui.screens.productinsights.utils

// Per-product totals.
internal data class ProductTally(val name: String, val sold: Double, val revenue: Double, val cost: Double)
