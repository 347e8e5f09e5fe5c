package com.garmenix.project.ui.screens.expense.models

/**
 * The form-side "what this is set to change" preview: the cash and mpesa balances before and after the
 * expense, and whether its date falls before the last count or before tracking started.
 */
data class ExpenseFormPreview(
    val beforeCount: Boolean,
    val beforeTracking: Boolean,
    val cashBase: Double,
    val cashIfCash: Double,
    val cashAfter: Double,
    val mpesaBase: Double,
    val mpesaIfMpesa: Double,
)
