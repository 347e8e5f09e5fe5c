/*
 * Holds the display data for one attention category: its kind, title, body text, dot colour,
 * call-to-action text and its rows.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.ui.graphics.Color
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsAttention

/**
 * Each item pairs a product row with a string and its own colour.
 */
internal data class AttentionGroup(
    val attention: ProductInsightsAttention,
    val title: String,
    val body: String,
    val dot: Color,
    val items: List<Pair<ProductInsightRow, Pair<String, Color>>>,
    val cta: String,
)
