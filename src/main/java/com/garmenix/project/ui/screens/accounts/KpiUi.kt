/*
 * Holds one KPI's title, value and subtitle text, a PillTone defaulting to NEUTRAL, and an
 * opensExpenses flag defaulting to false.
 */
package com.garmenix.project.ui.screens.accounts

data class KpiUi(
    val title: String,
    val value: String,
    val subtitle: String,
    val tone: PillTone = PillTone.NEUTRAL,
    val opensExpenses: Boolean = false
)
