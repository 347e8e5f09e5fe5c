package com.garmenix.project.ui.screens.expense.models

import kotlinx.datetime.LocalDate

/**
 * Whether a baseline exists, the cash and mpesa balances the form-side preview reasons on,
 * and the dates and label of the last count and of the start of tracking.
 */
data class ExpenseFormMoney(
    val hasBaseline: Boolean,
    val cash: Double,
    val mpesa: Double,
    val lastCountDate: LocalDate?,
    val lastCountLabel: String,
    val trackingSince: LocalDate? = null,
)
