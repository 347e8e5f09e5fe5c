package com.garmenix.project.ui.screens.productinsights.models

/** A product bought together with the one in view, and in how many orders that happened. */
data class ProductPairing(
    val productId: String,
    val name: String,
    val count: Int,
)
