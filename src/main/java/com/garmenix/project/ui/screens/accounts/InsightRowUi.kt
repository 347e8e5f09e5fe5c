/*
 * Holds one insight row: display strings, a PillTone, a bar fraction and flags, plus numeric
 * figures.
 */
package com.garmenix.project.ui.screens.accounts

/**
 * Sold, margin and share are nullable, so a missing value stays distinct from zero.
 */
data class InsightRowUi(
    val name: String,
    val value: String,
    val tone: PillTone,
    val barFraction: Float,
    val caption: String,
    val barIsWarning: Boolean = false,
    val barIsTeal: Boolean = false,
    val sold: Double? = null,
    val revenue: Double = 0.0,
    val profit: Double = 0.0,
    val margin: Double? = null,
    val share: Double? = null,
    val discount: Double = 0.0,
)
