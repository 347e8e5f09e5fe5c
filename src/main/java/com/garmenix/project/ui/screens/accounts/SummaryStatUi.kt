package com.garmenix.project.ui.screens.accounts

/**
 * A single labelled figure with a caption.
 */
internal data class SummaryStatUi(
    val label: String,
    val value: Double,
    val caption: String,
)
