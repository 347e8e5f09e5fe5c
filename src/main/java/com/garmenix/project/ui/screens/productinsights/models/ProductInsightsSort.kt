/*
 * Pairs a sort key and direction with the label shown for that choice.
 */
package com.garmenix.project.ui.screens.productinsights.models

data class ProductInsightsSort(
    val key: ProductInsightsSortKey,
    val ascending: Boolean,
    val label: String,
)
