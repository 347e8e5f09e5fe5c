package com.garmenix.project.ui.screens.accounts

/**
 * A single labelled figure with a caption.
 */
data class SummaryStatUi(
    val label: String,
    val value: Double,
    val caption: String,
)
