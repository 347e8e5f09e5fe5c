package com.garmenix.project.ui.screens.productinsights.utils

import androidx.compose.ui.graphics.Color

/** Breakdown list row, pre-formatted with its value, bar and caption. */
data class InsightListRowUi(
    val key: String,
    val name: String,
    val supporting: String?,
    val value: String,
    val valueColor: Color,
    val fraction: Float,
    val barColor: Color,
    val caption: String,
)
