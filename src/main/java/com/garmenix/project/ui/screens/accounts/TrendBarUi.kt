/*
 * One day's bar in the net trend, with a future flag and an accessibility label.
 */
package com.garmenix.project.ui.screens.accounts

import kotlinx.datetime.LocalDate

/**
 * As a data class, equality compares all four fields.
 */
data class TrendBarUi(
    val date: LocalDate,
    val net: Double,
    val future: Boolean,
    val accessibilityLabel: String,
)
