/*
 * Pairs a delta's display text with the color it is drawn in.
 */
package com.garmenix.project.ui.screens.productinsights.utils

import androidx.compose.ui.graphics.Color

data class InsightDelta(
    val text: String,
    val color: Color,
)
