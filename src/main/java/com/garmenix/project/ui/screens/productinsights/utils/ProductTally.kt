package com.garmenix.project.ui.screens.productinsights.utils

// Per-product totals.
private data class ProductTally(val name: String, val sold: Double, val revenue: Double, val cost: Double)
