package com.garmenix.project.ui.screens.productinsights.models

/**
 * A derived attention section.
 */
enum class ProductInsightsAttention { RESTOCK, LOW_MARGIN, SLOW, PRODUCTS_SOLD }
