package com.garmenix.project.ui.screens.accounts.models

import androidx.compose.ui.graphics.vector.ImageVector

/** A renderable row of an insight section: title, supporting text, and one or two amounts. */
data class AccountsInsightListItem(
    val title: String,
    val supporting: String,
    /** Primary figure. */
    val value: String,
    val valueLabel: String,
    /** Optional secondary figure. */
    val secondaryValue: String? = null,
    val secondaryValueLabel: String? = null,
    val icon: ImageVector? = null,
    val tone: InsightTone = InsightTone.NEUTRAL,
)
